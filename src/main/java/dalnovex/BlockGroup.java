/*
 * Base for a group of MapSections placed at one address, keeping its sections sorted by segment
 * address and offset and laying them out. Its address is the segment address of its first section,
 * so every method that reads it, including equals, hashCode and compareTo, needs at least one
 * section. layout expands each section, then gives each one a symbol and symbol sizes.
 */
package dalnovex;

import com.fenreren.generator.ElfModel;

import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

public abstract class BlockGroup implements Comparable {

    private final ElfModel owner;
    private NavigableSet sections = new TreeSet();

    public BlockGroup(final ElfModel owner) {
        this.owner = owner;
    }

    public abstract int getSize();

    protected ElfModel getOwner() {
        return owner;
    }

    public Set getSections() {
        return sections;
    }

    public Address getAddress() {
        return ((MapSection) sections.iterator().next()).getSegmentAddress();
    }

    public String getAddressText() {
        return getAddress().toString();
    }

    /**
     * Only a newly added section is registered with the owning model, so the model is told of each
     * section once.
     */
    public boolean addSection(final MapSection section) {
        boolean modified = sections.add(section);
        if (modified) {
            owner.addSection(section);
        }
        return modified;
    }

    /**
     * Sections are drained with pollFirst and replaced by what SectionExpander returns, so the set
     * is rebuilt rather than changed while being iterated. addDefaultSymbol must run before
     * assignAddresses, which throws for a section without symbols.
     */
    public void layout() {
        final NavigableSet expanded = new TreeSet();
        while (!sections.isEmpty()) {
            final MapSection section = (MapSection) sections.pollFirst();
            SectionExpander expander = new SectionExpander(section);
            expanded.addAll(expander.expand());
        }
        sections = expanded;
        // Give every section a symbol and set the symbol sizes
        for (final Iterator i = sections.iterator(); i.hasNext();) {
            final MapSection section = (MapSection) i.next();
            section.addDefaultSymbol();
            section.assignAddresses();
        }
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object)
            return true;

        if (!(object instanceof BlockGroup))
            return false;

        final BlockGroup o = (BlockGroup) object;
        return getAddress().isSameAs(o.getAddress());
    }

    @Override
    public int hashCode() {
        return 17 * getAddress().intValue();
    }

    @Override
    public int compareTo(final Object o) {
        // Groups at one address are ordered by size, smaller first, while equals compares the
        // address alone.
        final BlockGroup group = (BlockGroup) o;
        if (getAddress().isLessThan(group.getAddress()))
            return -1;
        else if (getAddress().isGreaterThan(group.getAddress()))
            return 1;
        else
            return getSize() - group.getSize();
    }
}
