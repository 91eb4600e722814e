/*
 * Thin chaining wrapper over a StringBuilder: from() seeds the text, each append() returns the
 * same instance, and toString() yields the result.
 */
package b.a.a.a;

/**
* 文本拼接
*/
public class TextBuilder {

	private final StringBuilder builder;

	private TextBuilder(String text) {
		builder = new StringBuilder(text);
	}

	public static TextBuilder from(String text) {
		return new TextBuilder(text);
	}

	public TextBuilder append(Object value) {
		builder.append(value);
		return this;
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
