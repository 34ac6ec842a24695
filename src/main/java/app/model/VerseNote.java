package app.model;

import io.realm.internal.o_2;
import io.realm.m0_2;
import io.realm.y0_2;

/**
 * Each field has three access forms: the plain setter, a setXValue wrapper and a short-named
 * accessor that getX reads through.
 */
public class VerseNote extends m0_2 implements y0_2 {

   /**
    * These default to 0, null and false; nothing checks ranges or ordering between start, end,
    * step, size and limit.
    */
   private int end, size, start, step,limit;
    private String name, tag;
    private boolean enabled;
    /**
     * The *Value setters call the plain setters, so overriding setLimit, setEnd and so on also
     * changes what the wrappers do.
     */
    public void setLimitValue(int Limit) {
        setLimit(Limit);
    }
    /**
     * When this object is also an o_2, y() runs during construction.
     */
    public VerseNote() {
        if (this instanceof o_2) {
            ((o_2) this).y();
        }
    }

    public String getName() {
            // A null name is reported as an empty string; getTag treats tag the same way.
            return A()!=null?A():"";
        }

    public int getEnd() {
            return a();
        }
    public void setEndValue(int End) {
        setEnd(End);
    }
    public int getStart() {
            return u();
        }

    public int getStep() {
        return b();
    }

    public boolean isEnabled() {
        return x();
    }
    public void setTagValue(String Tag) {
            setTag(Tag);
    }

    public void setNameValue(String Name) {
            setName(Name);
    }

    public void setStartValue(int Start) {
                setStart(Start);
            }
    @Override
    public int a() {
        return end;
    }
    public void setStepValue(int Step) {
        setStep(Step);
    }
    @Override
    public String A() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setStep(int step) {
            this.step = step;
        }
    public void setStart(int start) {
            this.start = start;
        }
    @Override
    public String m() {
        return tag;
    }
    public void setTag(String tag) {
            this.tag = tag;
        }

    public int getLimit() {
            return f();
        }

    public void setLimit(int limit) {
            this.limit = limit;
        }
    public void setSizeValue(int Size) {
        setSize(Size);
    }
    @Override
    public int f() {
        return limit;
    }
    public void setSize(int size) {
            this.size = size;
        }
    @Override
    public int u() {
        return start;
    }
    public int getSize() {
            return v();
        }
    @Override
    public int b() {
        return step;
    }
    public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    @Override
    public int v() {
        return size;
    }
    public void setEnd(int end) {
            this.end = end;
    }
    @Override
    public boolean x() {
        return enabled;
    }

    public void setEnabledValue(boolean Enabled) {
        setEnabled(Enabled);
    }

    public String getTag() {
            return  m()!=null?m():"";
    }
	
}
