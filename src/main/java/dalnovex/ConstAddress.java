/*
 * Wraps a 32-bit int as an address. Ordering comparisons widen it to an unsigned long, while
 * equality, addition and subtraction work on the raw int and so wrap modulo 2^32.
 */
package dalnovex;

/**
 * A fixed 32-bit address, compared as unsigned.
 */
public final class ConstAddress implements Address {

    private final int value;

    public ConstAddress(final int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Masking gives 0 to 2^32-1, so 0x80000000 becomes 2147483648 rather than a negative number
     * and orders above 0x7FFFFFFF in isLessThan and isGreaterThan.
     */
    public long longValue() {
        return value & 0xFFFFFFFFL;
    }

    public boolean isSameAs(final Address address) {
        return value == address.intValue();
    }

    public Address minus(final Address address) {
        return new ConstAddress(value - address.intValue());
    }

    public boolean isLessThan(final Address address) {
        return longValue() < address.longValue();
    }

    public Address plus(final int offset) {
        return new ConstAddress(value + offset);
    }

    public boolean isGreaterThan(final Address address) {
        return longValue() > address.longValue();
    }

    public boolean isAtMost(final Address address) {
        return !isGreaterThan(address);
    }

    public boolean isAtLeast(final Address address) {
        return !isLessThan(address);
    }

    @Override
    public String toString() {
        return String.format("0x%08x", value);
    }
}
