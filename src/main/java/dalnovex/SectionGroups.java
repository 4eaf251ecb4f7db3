package dalnovex;

import com.fenreren.generator.ElfModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The initialised sections of the map, grouped by segment address.
 */
public final class SectionGroups {

    private final ElfModel owner;
    private final List groups = new ArrayList();

    public SectionGroups(final ElfModel owner) {
        this.owner = owner;
    }

    /**
     * Puts the section into the group at its segment address, made when there is none yet.
     */
    public void addSection(final MapSection section) {
        for (final Iterator i = groups.iterator(); i.hasNext();) {
            final BlockGroup group = (BlockGroup) i.next();
            if (group.getAddress().isSameAs(section.getSegmentAddress())) {
                group.addSection(section);
                return;
            }
        }
        final BlockGroup group = new SectionGroup(owner);
        group.addSection(section);
        groups.add(group);
    }

    public Collection getGroups() {
        return groups;
    }

    public void layoutAll() {
        for (final Iterator i = groups.iterator(); i.hasNext();)
            ((BlockGroup) i.next()).layout();
    }
}
