/*
 * Writes the sample model's map through LscMapWriter and checks the result. The XML blocks pair
 * one to one with symbols by id, and initialised and uninitialised data get different image sizes.
 * A bare file name is written, and a folder given as the output path yields one error report. The
 * handler records reports instead of failing, so each test asserts on the list.
 */
package com.fenreren.generator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.product.error.ErrorHandler;

import dalnovex.ErrorReport;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class LscMapWriterTest {

    /**
     * Starts empty for each test, because JUnit Jupiter creates a new test instance for every test
     * method by default.
     */
    private final List reports = new ArrayList();
    private final ErrorHandler handler = new ErrorHandler() {
        public void report(final ErrorReport error) {
            reports.add(error);
        }
    };

    @Test
    void writesTheMapWithBlockIdsMatchingSymbolTargets(@TempDir final Path folder) throws Exception {
        // The folders new/folder do not exist yet; the empty report list and the parse below show
        // that the write created them.
        final File out = folder.resolve("new/folder/sample.lscmap").toFile();
        new LscMapWriter().writeMap(ElfModelTest.model(null), out.getPath(), handler);
        assertTrue(reports.isEmpty());

        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
        final Map targets = new HashMap();
        final NodeList symbols = document.getElementsByTagName("symbol");
        for (int i = 0; i < symbols.getLength(); i++) {
            final Element symbol = (Element) symbols.item(i);
            // Keyed by name and value, so a block is found by its own name and start address; if a
            // pair repeats, the last target wins.
            targets.put(symbol.getAttribute("name") + "@" + symbol.getAttribute("value"), symbol.getAttribute("target"));
        }
        final NodeList blocks = document.getElementsByTagName("block");
        final Map imageSizes = new HashMap();
        // Equal counts plus the per-block lookup mean each block's id is the target of the symbol
        // with its name and start address.
        assertEquals(symbols.getLength(), blocks.getLength());
        for (int i = 0; i < blocks.getLength(); i++) {
            final Element block = (Element) blocks.item(i);
            assertEquals(targets.get(block.getAttribute("name") + "@" + block.getAttribute("startAddress")),
                    block.getAttribute("id"));
            imageSizes.put(block.getAttribute("name"), block.getAttribute("imageSize"));
        }
        // Initialised data takes its size in the image, uninitialised data none
        assertEquals("4", imageSizes.get("first"));
        assertEquals("0", imageSizes.get("counter"));
    }

    @Test
    void writesAFileNamedWithoutAFolder() throws Exception {
        // A relative name resolves against the working directory; the finally block deletes the
        // file even when an assertion fails.
        final String name = "written-without-folder.lscmap";
        try {
            new LscMapWriter().writeMap(ElfModelTest.model(null), name, handler);
            assertTrue(reports.isEmpty());
            assertTrue(new File(name).isFile());
        } finally {
            new File(name).delete();
        }
    }

    @Test
    void reportsAPathThatCannotBeWritten(@TempDir final Path folder) throws Exception {
        // Giving the existing temp folder as the output path makes the write fail; the single
        // report carries code 5 and the path as its only argument.
        new LscMapWriter().writeMap(ElfModelTest.model(null), folder.toString(), handler);
        assertEquals(1, reports.size());
        final ErrorReport report = (ErrorReport) reports.get(0);
        assertEquals(5, report.code);
        assertArrayEquals(new String[] {folder.toString()}, report.arguments);
    }
}
