/*
 * An immutable field key; the only identity a field has in the output is its number.
 */
package encoders;

/**
 * A field of an encoded object, known by its number in the output.
 */
public final class FieldDescriptor {
  private final int number;

  public FieldDescriptor(final int number) {
    this.number = number;
  }

  public int getNumber() {
    return number;
  }
}
