/*
 * Tests ElfModel end to end on sample ELF images under src/test/resources: symbol sizing,
 * Thumb-bit clearing, splitting .data at region symbols, log messages and a stripped image. It
 * also checks the MapSymbol and ConstAddress helpers on hand-built values. LscMapWriterTest reuses
 * the model helper.
 */
package com.fenreren.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.product.Log;

import dalnovex.BlockGroup;
import dalnovex.ConstAddress;
import dalnovex.DerivedSymbol;
import dalnovex.ElfFile;
import dalnovex.MapSection;
import dalnovex.MapSymbol;
import dalnovex.SectionSymbol;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ElfModelTest {

    /**
     * Builds a model with the given log by letting the sample image visit it; LscMapWriterTest
     * passes null for the log.
     */
    static ElfModel model(final Log log) throws IOException {
        final ElfModel model = new ElfModel(log);
        new ElfFile(new File("src/test/resources/sample.elf")).accept(model);
        return model;
    }

    @Test
    void buildsTheMemoryMap() throws IOException {
        final List messages = new ArrayList();
        // Records each message as its level, a space, then its text, which is the form the
        // assertions at the end match.
        final ElfModel model = model(new Log() {
            public void log(final int level, final String message) {
                messages.add(level + " " + message);
            }
        });

        // Keyed by name, so a later symbol of the same name replaces an earlier one in the map.
        final Map symbols = new HashMap();
        for (final Iterator i = model.getSymbols().iterator(); i.hasNext();) {
            final SectionSymbol symbol = (SectionSymbol) i.next();
            symbols.put(symbol.getName(), symbol);
        }
        // .bss objects, each sized up to the next, the last up to the end of .bss
        assertEquals(32, ((SectionSymbol) symbols.get("counter")).getSize());
        assertEquals(8, ((SectionSymbol) symbols.get("buffer")).getSize());
        assertEquals(4, ((SectionSymbol) symbols.get("flag")).getSize());
        // Thumb bit cleared
        assertEquals("0x00008000", ((SectionSymbol) symbols.get("reset")).getValueText());

        // Both region pairs of .data become sections holding the objects between
        final Map sectionSymbols = new HashMap();
        // Collects symbol names per section across every block group; a later section with the
        // same name overwrites the earlier list.
        for (final Iterator g = model.getBlockGroups().iterator(); g.hasNext();) {
            for (final Iterator s = ((BlockGroup) g.next()).getSections().iterator(); s.hasNext();) {
                final MapSection section = (MapSection) s.next();
                final List names = new ArrayList();
                for (final Iterator i = section.getSymbols().iterator(); i.hasNext();)
                    names.add(((MapSymbol) i.next()).getName());
                sectionSymbols.put(section.getName(), names);
            }
        }
        assertEquals(List.of("OTHER$$Limit", "REGION$$Base", "inner_a", "inner_b"), sectionSymbols.get("REGION"));
        assertEquals(List.of("$d", "OTHER$$Base", "first"), sectionSymbols.get("OTHER"));
        assertEquals(List.of("REGION$$Limit", "last"), sectionSymbols.get(".data"));

        assertTrue(messages.contains("3 Applying padding of 28 to symbol counter at 0x20000010"), messages.toString());
        assertTrue(messages.contains("1 unplaced from .notes_unalloc could not be added"), messages.toString());
    }

    @Test
    void buildsTheMapOfAnImageWithoutSymbolTable() throws IOException {
        final ElfModel model = new ElfModel();
        new ElfFile(new File("src/test/resources/sample-stripped.elf")).accept(model);
        final List names = new ArrayList();
        for (final Iterator i = model.getSymbols().iterator(); i.hasNext();)
            names.add(((MapSymbol) i.next()).getName());
        // With no symbol table, the only symbols are named after the three sections, in this
        // order.
        assertEquals(List.of(".text", ".data", ".bss"), names);
    }

    @Test
    void regionNamesAndUnsignedAddresses() {
        // An empty initialised section at address 0 only serves as owner for the DerivedSymbols
        // below.
        final MapSection section = new MapSection(new ElfModel(), new ConstAddress(0), "s", 0, true);
        final MapSymbol compound = new DerivedSymbol(section, "Image$$ER_RO$$Base", new ConstAddress(0), 0);
        assertTrue(compound.isCompound() && compound.isRegionStart());
        assertEquals("ER_RO", compound.getRegionName());
        // getRegionName drops the last "$$" part, and because the name is compound, also
        // everything up to the first "$$": Image$$ER_RO$$ZI$$Limit gives Image$$ER_RO$$ZI, then
        // ER_RO$$ZI.
        final MapSymbol nested = new DerivedSymbol(section, "Image$$ER_RO$$ZI$$Limit", new ConstAddress(0), 0);
        assertTrue(nested.isRegionEnd());
        assertEquals("ER_RO$$ZI", nested.getRegionName());
        // 0x80000000 is negative as an int; the checks below show that it still orders above
        // 0x7FFFFFFF and 0 and prints unsigned.
        final MapSymbol heap = new DerivedSymbol(section, "HEAP$$Base", new ConstAddress(0x80000000), 0);
        assertFalse(heap.isCompound());
        assertEquals("HEAP", heap.getRegionName());

        assertTrue(new ConstAddress(0x80000000).isGreaterThan(new ConstAddress(0x7FFFFFFF)));
        // compareTo looks at the unsigned address before the name, so 0x80000000 sorts after 0
        // whatever the names.
        assertTrue(heap.compareTo(compound) > 0);
        assertEquals("0x80000000", heap.getValueText());
    }
}
