package dalnovex;

import com.fenreren.generator.ElfModel;

import java.util.ArrayList;

/**
 * The segments of the map: one BlockGroup for each PT_LOAD program header that holds uninitialised
 * sections, with those sections.
 */
public final class Segments extends ArrayList {

    // PT_LOAD
    private static final int PT_LOAD = 1;

    private final ElfModel owner;

    public Segments(final ElfModel owner) {
        this.owner = owner;
    }

    public void addProgramHeader(final ProgramHeader programHeader) {
        if (programHeader.getType() != PT_LOAD)
            return;
        final BlockGroup group = new SectionGroup(owner);
        final ElfSection[] sections = programHeader.getSections();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i] instanceof NoBitsSection)
                group.addSection(new MapSection(owner, sections[i]));
        }
        // An empty group has no address
        if (!group.getSections().isEmpty())
            add(group);
    }
}
