package dalnovex;

/**
 * The processor an ELF file is built for, from its e_machine.
 */
public enum Architecture {
    UNKNOWN,
    ARM;

    // EM_ARM
    private static final int EM_ARM = 40;

    public static Architecture fromMachine(final int machine) {
        return machine == EM_ARM ? ARM : UNKNOWN;
    }
}
