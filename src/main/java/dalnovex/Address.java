package dalnovex;

/**
 * Represents an address.
 */
public interface Address {

    /**
     * Returns an integer identifying this address.
     *
     * @return an integer identifying this address.
     */
    public int intValue();
    
    /**
     * Returns an integer identifying this address.
     *
     * @return an integer identifying this address.
     */
    public long longValue();
    
    /**
     * Checks whether this address is the same as the given address.
     *
     * @param address the address to compare with this address.
     *
     * @return whether this address is the same as the given address.
     */
    public boolean isSameAs(Address address);

    /**
     * Returns the difference between this address and another address.
     *
     * @param address the address to subtract from this address.
     *
     * @return the difference between this address and another address.
     */
    public Address minus(Address address);

    /**
     * Checks whether this address is strictly less than another address.
     *
     * @param address the address to compare with this address.
     *
     * @return whether this address is strictly less than another address.
     */
    public boolean isLessThan(Address address);

    /**
     * Returns the address after a given offset in memory from this address.
     *
     * @param offset the offset to add to this address.
     *
     * @return the address after a given offset in memory from this address.
     */
    public Address plus(int offset);

    /**
     * Checks whether this address is strictly greater than another address.
     *
     * @param address the address to compare with this address.
     *
     * @return whether this address is strictly greater than another address.
     */
    public boolean isGreaterThan(Address address);

    /**
     * Checks whether this address is less than or equal to a given address.
     *
     * @param address the address to compare with this address.
     *
     * @return whether this address is less than or equal to a given address.
     */
    public boolean isAtMost(Address address);

    /**
     * Checks whether this address is greater than or equal to a given address.
     *
     * @param address the address to compare with this address.
     *
     * @return whether this address is greater than or equal to a given address.
     */
    public boolean isAtLeast(Address address);

    /**
     * Returns a <code>String</code> object representing this address.
     *
     * @return a string representation of this address.
     */
    @Override
    public String toString();
}
