import com.fenreren.generator.ElfModel;
import com.fenreren.generator.LscMapWriter;
import com.fenreren.product.error.ErrorHandler;

import dalnovex.ElfFile;
import dalnovex.ErrorReport;

import java.io.File;
import java.util.Arrays;

/**
 * Reads an ELF image, builds its memory map and writes it as an lscmap file:
 * java -cp target/classes examples/WriteLscMap.java IMAGE.elf OUT.lscmap
 */
public class WriteLscMap {

    public static void main(final String[] args) throws Exception {
        final ElfFile file = new ElfFile(new File(args[0]));
        final ElfModel model = new ElfModel();
        file.accept(model);
        new LscMapWriter().writeMap(model, args[1], new ErrorHandler() {
            public void report(final ErrorReport error) {
                System.err.println("error " + error.code + ": " + Arrays.asList(error.arguments));
                System.exit(1);
            }
        });
    }
}
