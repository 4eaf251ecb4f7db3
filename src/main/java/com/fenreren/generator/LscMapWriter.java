/*
 * Serializes an ElfModel into an XML map file: a root lscmap element with one input unit, one
 * symbol element per model symbol, and one blockGroup per non-empty block group holding a block
 * per section symbol. Symbols and blocks are linked by numeric target ids handed out by targetId,
 * and the symbol pass runs before the block pass so ids follow symbol order from 0. The counters
 * and id map belong to the instance and are never reset, so a second writeMap call on the same
 * writer continues numbering where the first stopped. Any exception while building or writing is
 * reported through the ErrorHandler instead of being thrown.
 */
package com.fenreren.generator;

import com.fenreren.product.error.ErrorHandler;

import dalnovex.BlockGroup;
import dalnovex.ErrorReport;
import dalnovex.FileUtil;
import dalnovex.MapSection;
import dalnovex.SectionSymbol;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class LscMapWriter {

    /**
     * Maps each symbol to its target id; as a TreeMap it matches keys by compareTo, so symbols
     * that compare equal share one id.
     */
    private final Map targetIds = new TreeMap();

    /**
     * groupIndex names block groups, targetCounter feeds targetId and symbolCounter numbers symbol
     * elements; all start at 0.
     */
    private int groupIndex = 0;
    private int targetCounter = 0;
    private int symbolCounter = 0;

    public void writeMap(final ElfModel model,
                         final String outputPath,
                         final ErrorHandler errorHandler) {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            final Document document = documentBuilder.newDocument();

            final Element lscmap = document.createElement("lscmap");
            document.appendChild(lscmap);

            // The root and the input unit get empty names, and every symbol and block refers back
            // to input unit 0.
            setAttribute(document, lscmap, "name", "");

            final Element inputUnit = document.createElement("inputUnit");
            lscmap.appendChild(inputUnit);
            setAttribute(document, inputUnit, "name", "");
            setAttribute(document, inputUnit, "id", "0");

            // Write symbols
            for (final Iterator i = model.getSymbols().iterator(); i.hasNext();) {
                final SectionSymbol symbol = (SectionSymbol) i.next();

                final Element symbolElement = document.createElement("symbol");
                lscmap.appendChild(symbolElement);
                setAttribute(document, symbolElement, "id", String.valueOf(symbolCounter++));
                setAttribute(document, symbolElement, "name", symbol.getName());
                setAttribute(document, symbolElement, "value", symbol.getValueText());
                setAttribute(document, symbolElement, "inputUnit", "0");
                setIntAttribute(document, symbolElement, "target", targetId(symbol));
            }

            // Write segments and their content
            for (final Iterator i = model.getBlockGroups().iterator(); i.hasNext();) {
                final BlockGroup group = (BlockGroup) i.next();
                final Set groupSections = group.getSections();
                // Empty groups are skipped and consume no index, so with groups of 2, 0 and 3
                // sections the written names are 0 and 1.
                if (!groupSections.isEmpty()) {
                    final Element blockGroup = document.createElement("blockGroup");
                    lscmap.appendChild(blockGroup);
                    setAttribute(document, blockGroup, "startAddress", group.getAddressText());
                    setAttribute(document, blockGroup, "relocStartAddress", group.getAddressText());
                    // name and relocName share one index, advanced only after relocName;
                    // startAddress and relocStartAddress likewise both carry the group address.
                    setIntAttribute(document, blockGroup, "name", groupIndex); 
                    setIntAttribute(document, blockGroup, "relocName", groupIndex++);
                    setIntAttribute(document, blockGroup, "size", group.getSize());
                    for (final Iterator j = groupSections.iterator(); j.hasNext();) {
                        final MapSection section = (MapSection) j.next();
                        for (Iterator si = section.getSymbols().iterator(); si.hasNext();) {
                            final SectionSymbol symbol = (SectionSymbol) si.next();
                            final Element block = document.createElement("block");
                            blockGroup.appendChild(block);
                            setAttribute(document, block, "name", symbol.getName());
                            // targetId returns the id already given in the symbol pass, so a
                            // block's id equals the target attribute of its symbol element; a
                            // symbol missing from the model's set gets the next unused id instead.
                            setIntAttribute(document, block, "id", targetId(symbol));
                            setAttribute(document, block, "inputUnit", "0");
                            setAttribute(document, block, "startAddress", symbol.getValueText());
                            setAttribute(document, block, "relocStartAddress", symbol.getValueText());
                            // Sections without file contents report an image size of 0, while
                            // memSize still gives the symbol's full size.
                            setIntAttribute(document, block, "imageSize", section.isInitialized() ? symbol.getSize() : 0);
                            setIntAttribute(document, block, "memSize", symbol.getSize());
                            // The comment child keeps the block element from being serialized as
                            // an empty self-closing tag.
                            block.appendChild(document.createComment("empty"));
                        }
                    }
                }
            }

            // Parent directories of the output file are created before the transform writes to it.
            FileUtil.createDirectories(new File(outputPath).getParent());

            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent amount of 2 is set through a namespace-qualified output property, whose
            // handling depends on the transformer implementation.
            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
            transformer.transform(new DOMSource(document), new StreamResult(new File(outputPath)));
        } catch (final Exception e) {
            final ErrorReport error = new ErrorReport();
            error.code = 5;
            error.arguments = new String[] {outputPath};
            errorHandler.report(error);
        }
    }

    private static void setAttribute(Document doc,
                                     Element element,
                                     String key,
                                     String value) {
        final Attr attr = doc.createAttribute(key);
        attr.setValue(value);
        element.setAttributeNode(attr);
    }

    private void setIntAttribute(Document doc,
                                 Element element,
                                 String key,
                                 int value) {
        setAttribute(doc, element, key, Integer.toString(value));
    }

    /**
     * Returns the id stored for the symbol, or assigns the next counter value and stores it; for
     * example, calls on A, B and then A again yield 0, 1 and 0.
     */
    private int targetId(final SectionSymbol symbol) {
        final int result;
        if (targetIds.containsKey(symbol)) {
            result = ((Integer) targetIds.get(symbol)).intValue();
        } else {
            result = targetCounter++;
            targetIds.put(symbol, new Integer(result));
        }
        return result;
    }
}
