/*
 * Checks that ElfFile decodes an image into its machine, typed sections, program headers and
 * symbols, and rejects input that is not a 32-bit image. The first test runs the same assertions
 * on a little-endian and a big-endian sample, so both byte orders must decode to the same values.
 * The second test writes bad inputs into a JUnit temporary folder.
 */
package dalnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElfFileTest {

    /**
     * The relative path resolves against the working directory, so the tests expect to run from
     * the project root.
     */
    static File sample(final String name) {
        return new File("src/test/resources/" + name);
    }

    /**
     * Keys are the decoded section names, so if two sections share a name, the later one replaces
     * the earlier.
     */
    private static Map sectionsByName(final ElfFile file) {
        final Map result = new HashMap();
        for (final ElfSection section : file.getSections())
            result.put(new String(section.getName()), section);
        return result;
    }

    @Test
    void readsHeadersSectionsAndSymbolsInEitherByteOrder() throws IOException {
        // The file named with the -be suffix holds the same content as the first one in the other
        // byte order.
        for (final String image : new String[] {"sample.elf", "sample-be.elf"}) {
            final ElfFile file = new ElfFile(sample(image));
            assertEquals(40, file.getMachine());

            final Map sections = sectionsByName(file);
            assertInstanceOf(ProgBitsSection.class, sections.get(".text"));
            assertInstanceOf(ProgBitsSection.class, sections.get(".data"));
            assertInstanceOf(NoBitsSection.class, sections.get(".bss"));
            assertInstanceOf(SymbolTable.class, sections.get(".symtab"));
            assertInstanceOf(SectionEntry.class, sections.get(".strtab"));
            final ElfSection bss = (ElfSection) sections.get(".bss");
            assertEquals(0x20000010, bss.getSegmentAddress().intValue());
            assertEquals(0x2c, bss.getOffset());

            final List loads = new ArrayList();
            for (final ProgramHeader header : file.getProgramHeaders()) {
                final List names = new ArrayList();
                for (final ElfSection section : header.getSections())
                    names.add(new String(section.getName()));
                // Type 1 is a loadable segment in the ELF format, so only those segments are
                // collected.
                if (header.getType() == 1)
                    loads.add(names);
            }
            // Expects .data and .bss in one segment, in that order after the .text segment, so
            // header order and section order inside each header both matter.
            assertEquals(List.of(List.of(".text"), List.of(".data", ".bss")), loads);

            final ElfSymbol[] table = ((SymbolTable) sections.get(".symtab")).getSymbols();
            final Map symbols = new HashMap();
            for (final ElfSymbol symbol : table)
                symbols.put(new String(symbol.getName()), symbol);
            final ElfSymbol reset = (ElfSymbol) symbols.get("reset");
            assertEquals(0x8001, reset.getValue().intValue());
            assertEquals(12, reset.getSize());
            // Type 2 marks a function symbol in ELF.
            assertEquals(2, reset.getType());
            assertEquals(sections.get(".text"), reset.getSection());
            final ElfSymbol buffer = (ElfSymbol) symbols.get("buffer");
            assertEquals(0x20000030, buffer.getValue().intValue());
            assertEquals(8, buffer.getSize());
            assertEquals(bss, buffer.getSection());
            // Entry 0 of an ELF symbol table is the null symbol, which belongs to no section.
            assertNull(table[0].getSection());
        }
    }

    @Test
    void refusesWhatIsNotA32BitElfFile(@TempDir final Path folder) throws IOException {
        final Path text = folder.resolve("text");
        Files.write(text, "not an image at all".getBytes());
        assertThrows(IOException.class, () -> new ElfFile(text.toFile()));

        final byte[] wide = Files.readAllBytes(sample("sample.elf").toPath());
        // Byte 4 of the ELF identification holds the class, and 2 marks a 64-bit file, which must
        // be refused.
        wide[4] = 2;
        final Path wideFile = folder.resolve("wide");
        Files.write(wideFile, wide);
        assertThrows(IOException.class, () -> new ElfFile(wideFile.toFile()));
    }
}
