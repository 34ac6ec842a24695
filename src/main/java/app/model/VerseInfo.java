package app.model;

/**
 * Mutable holder; count, priority and weight default to 0, and getLabel returns an empty string
 * for a null label.
 */
public class VerseInfo {
	private int count, priority;
	private String label;
	
	public int getCount() {
		return count;
	}
	/**
	 * @param count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	public int getWeight() {
		return weight;
	}
	private int weight;

	/**
	 * @param weight to set
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}
	/**
	 * @param priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return this.priority;
	}

	public String getLabel() {
		return this.label != null ? this.label : "";
	}
	public void setLabel(String label) {
		this.label = label;
	}

	/*
	 * A book of the current translation. The names the repository and the screens use: book
	 * number = priority (the resource arrays' order, 1 = Genesis), book id = weight (the book
	 * column of the realms), chapter count = count and name = label.
	 */
	public int getBookNumber() {
		return getPriority();
	}

	public void setBookNumber(int bookNumber) {
		setPriority(bookNumber);
	}

	public int getBookId() {
		return getWeight();
	}

	public void setBookId(int bookId) {
		setWeight(bookId);
	}

	public int getChapterCount() {
		return getCount();
	}

	public void setChapterCount(int chapterCount) {
		setCount(chapterCount);
	}

	public String getName() {
		return getLabel();
	}

	public void setName(String name) {
		setLabel(name);
	}

	public String getBookName() {
		return getLabel();
	}
}
