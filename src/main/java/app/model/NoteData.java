/*
 * A plain mutable holder of an int code, an active flag and two strings, filled by the constructor
 * and changed through setters. The string getters report null as an empty string. The alias
 * accessors further down only delegate to the plain ones, so both sets of names read and write the
 * same four fields.
 */
package app.model;

public class NoteData {
   private String title, description;
   private int code;

   private boolean active;

   /**
    * No argument is checked here; null strings are stored as given and hidden only when read.
    */
   public NoteData(int code,boolean active,String title,String description) {
        this.code = code;
        this.active = active;
        this.title = title;
        this.description = description;
    }

   public String getTitle() {
       // A null title, whether from the constructor or setTitle(null), reads back as "", so
       // callers never see null.
       return this.title!=null?this.title:"";
   }

   public int getCode() {
       return this.code;
   }

   public boolean isActive() {
       return this.active;
   }

   public void setDescription(String description) {
       this.description = description;
   }

   public void setTitle(String title) {
       this.title = title;
   }

   public void setCode(int code) {
       this.code = code;
   }

   public void setActive(boolean active) {
       this.active = active;
   }

   public String getDescription() {
       return this.description!=null?this.description:"";
   }

   /*
    * The names the repository and the screens use: colour = code (0 = none), favourite = active,
    * note = title and date = description.
    */
   public int getColor() {
       return getCode();
   }

   public void setColor(int color) {
       setCode(color);
   }

   public boolean isFavorite() {
       return isActive();
   }

   public void setFavorite(boolean favorite) {
       setActive(favorite);
   }

   public String getNote() {
       return getTitle();
   }

   public void setNote(String note) {
       setTitle(note);
   }

   public String getDate() {
       return getDescription();
   }

   public void setDate(String date) {
       setDescription(date);
   }
}
