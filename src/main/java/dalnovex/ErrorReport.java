package dalnovex;

/**
 * An error handed to the product's ErrorHandler: a code and the arguments of its message.
 */
public final class ErrorReport {

    public int code;
    public String[] arguments;
}
