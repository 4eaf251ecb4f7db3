package dalnovex;

import com.fenreren.generator.ElfModel;

import java.util.Iterator;

/**
 * A BlockGroup of sections: a segment's uninitialised sections, or the sections at one segment
 * address.
 */
public final class SectionGroup extends BlockGroup {

    public SectionGroup(final ElfModel owner) {
        super(owner);
    }

    /**
     * Returns the distance from the group's address to the furthest end of its sections.
     */
    @Override
    public int getSize() {
        Address end = getAddress();
        for (final Iterator i = getSections().iterator(); i.hasNext();) {
            final Address sectionEnd = ((MapSection) i.next()).getAddress();
            if (sectionEnd.isGreaterThan(end))
                end = sectionEnd;
        }
        return end.minus(getAddress()).intValue();
    }
}
