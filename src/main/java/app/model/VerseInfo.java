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
}
