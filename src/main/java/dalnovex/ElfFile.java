/*
 * Parses a whole ELF32 image held in memory. It checks the ident bytes and picks the byte order
 * from EI_DATA. It then reads every section header into an ElfSection subclass chosen by sh_type,
 * decoding the entries of symbol tables. Finally it lists, for each program header, the allocated
 * sections whose memory lies within its range. Sections are read before program headers because
 * the latter search the former. accept calls only visitElfFile, so the visitor reaches sections
 * and program headers through the getters.
 */
package dalnovex;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 32-bit ELF file (ELFCLASS32), little- or big-endian, read whole: its machine, its program
 * headers with the allocated sections inside them, and its sections, symbol tables included.
 */
public final class ElfFile {

    /**
     * sh_type values from the ELF standard; readSection switches on them to pick the section
     * subclass.
     */
    private static final int SHT_PROGBITS = 1;
    private static final int SHT_SYMTAB = 2;
    private static final int SHT_RELA = 4;
    private static final int SHT_DYNAMIC = 6;
    private static final int SHT_NOTE = 7;
    private static final int SHT_NOBITS = 8;
    private static final int SHT_REL = 9;
    private static final int SHT_DYNSYM = 11;
    // SHT_GNU_verdef, SHT_GNU_verneed, SHT_GNU_versym
    private static final int SHT_GNU_VERDEF = 0x6ffffffd;
    private static final int SHT_GNU_VERNEED = 0x6ffffffe;
    private static final int SHT_GNU_VERSYM = 0x6fffffff;
    /**
     * Package-visible sh_flags bit marking a section that occupies memory at run time; only such
     * sections are placed in a program header.
     */
    static final int SHF_ALLOC = 2;
    /**
     * Size of one Elf32_Sym record: st_name, st_value and st_size of 4 bytes each, st_info and
     * st_other of 1 byte each, and st_shndx of 2 bytes.
     */
    private static final int SYMBOL_SIZE = 16;

    private final int machine;
    private final ElfSection[] sections;
    private final ProgramHeader[] programHeaders;

    public ElfFile(final File file) throws IOException {
        final byte[] data = Files.readAllBytes(file.toPath());
        // Only the 16-byte e_ident is length-checked. Header fields past it are read through the
        // ByteBuffer, which throws IndexOutOfBoundsException on a truncated file.
        if (data.length < 16 || data[0] != 0x7F || data[1] != 'E' || data[2] != 'L' || data[3] != 'F')
            throw new IOException(file + " is not an ELF file");
        // EI_CLASS: 1 is ELFCLASS32
        if (data[4] != 1)
            throw new IOException(file + " is not a 32-bit ELF file");
        // EI_DATA: 2 is ELFDATA2MSB
        final ByteBuffer buffer = ByteBuffer.wrap(data)
                .order(data[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Offsets follow the Elf32_Ehdr layout: e_machine at 18, e_phoff at 28, e_shoff at 32,
        // then entry sizes and counts from 42. Shorts are masked so values above 32767 stay
        // positive.
        machine = buffer.getShort(18) & 0xffff;
        final int phoff = buffer.getInt(28);
        final int shoff = buffer.getInt(32);
        final int phentsize = buffer.getShort(42) & 0xffff;
        final int phnum = buffer.getShort(44) & 0xffff;
        final int shentsize = buffer.getShort(46) & 0xffff;
        final int shnum = buffer.getShort(48) & 0xffff;
        final int shstrndx = buffer.getShort(50) & 0xffff;

        // Offset 16 in a section header is sh_offset, so this is the file offset of the string
        // table named by e_shstrndx; each sh_name is added to it.
        final int names = buffer.getInt(shoff + shstrndx * shentsize + 16);
        sections = new ElfSection[shnum];
        for (int i = 0; i < shnum; i++) {
            final int header = shoff + i * shentsize;
            // sh_name at offset 0 of each header gives the name, which is kept as raw bytes up to
            // its NUL.
            sections[i] = readSection(buffer, shoff, shentsize, header, readString(data, names + buffer.getInt(header)));
        }

        programHeaders = new ProgramHeader[phnum];
        for (int i = 0; i < phnum; i++) {
            final int header = phoff + i * phentsize;
            // p_vaddr at offset 8 and p_memsz at offset 20, both read unsigned, bound the
            // segment's memory range [start, end).
            final long start = buffer.getInt(header + 8) & 0xFFFFFFFFL;
            final long end = start + (buffer.getInt(header + 20) & 0xFFFFFFFFL);
            final List inside = new ArrayList();
            for (int j = 0; j < shnum; j++) {
                final ElfSection section = sections[j];
                final long address = section.getSegmentAddress().longValue();
                // A section belongs to the segment when it is allocated, starts in [start, end)
                // and its sh_size end does not pass end. For example, a segment at 0x20000000 with
                // memsz 0x100 takes a section at 0x200000F0 of size 0x10 (end 0x20000100) but not
                // one of size 0x20.
                if ((section.getFlags() & SHF_ALLOC) != 0 && address >= start && address < end
                        && address + (section.getOffset() & 0xFFFFFFFFL) <= end)
                    inside.add(section);
            }
            // p_type is the first word of a program header; the matching sections stay in file
            // order.
            programHeaders[i] = new ProgramHeader(buffer.getInt(header),
                    (ElfSection[]) inside.toArray(new ElfSection[inside.size()]));
        }
    }

    private ElfSection readSection(final ByteBuffer buffer, final int shoff, final int shentsize, final int header,
                                   final byte[] name) {
        // Elf32_Shdr fields: sh_type at 4, sh_flags at 8, sh_addr at 12, sh_offset at 16 and
        // sh_size at 20; sh_link at 24 is read only for symbol tables.
        final int type = buffer.getInt(header + 4);
        final int flags = buffer.getInt(header + 8);
        final Address address = new ConstAddress(buffer.getInt(header + 12));
        final int offset = buffer.getInt(header + 16);
        final int size = buffer.getInt(header + 20);
        switch (type) {
            case SHT_PROGBITS:
                return new ProgBitsSection(name, flags, address, size);
            case SHT_NOBITS:
                return new NoBitsSection(name, flags, address, size);
            case SHT_SYMTAB:
            case SHT_DYNSYM:
                // sh_link names the string table of the symbol names
                final int strings = buffer.getInt(shoff + buffer.getInt(header + 24) * shentsize + 16);
                // Integer division drops a trailing partial record; entry 0, the null symbol, is
                // kept.
                final ElfSymbol[] symbols = new ElfSymbol[size / SYMBOL_SIZE];
                for (int i = 0; i < symbols.length; i++) {
                    final int entry = offset + i * SYMBOL_SIZE;
                    // Reads st_name, st_value, st_size, st_info and st_shndx, skipping st_other at
                    // 13. The symbol keeps the sections array that is still being filled, not a
                    // copy, so it can resolve a section that is read later.
                    symbols[i] = new ElfSymbol(readString(buffer.array(), strings + buffer.getInt(entry)),
                            new ConstAddress(buffer.getInt(entry + 4)), buffer.getInt(entry + 8),
                            buffer.get(entry + 12) & 0xff, buffer.getShort(entry + 14) & 0xffff, sections);
                }
                return new SymbolTable(name, flags, address, size, symbols);
            case SHT_REL:
            case SHT_RELA:
                return new RelocationTable(name, flags, address, size);
            case SHT_DYNAMIC:
                return new DynamicSection(name, flags, address, size);
            case SHT_NOTE:
                return new NoteSection(name, flags, address, size);
            case SHT_GNU_VERDEF:
            case SHT_GNU_VERNEED:
            case SHT_GNU_VERSYM:
                return new VersionSection(name, flags, address, size);
            // Any other type, SHT_NULL and SHT_STRTAB included, becomes a plain SectionEntry.
            default:
                return new SectionEntry(name, flags, address, size);
        }
    }

    /**
     * Returns the bytes from the offset up to the next NUL.
     */
    private static byte[] readString(final byte[] data, final int offset) {
        // A string without a NUL runs to the end of the data and throws
        // ArrayIndexOutOfBoundsException.
        int end = offset;
        while (data[end] != 0)
            end++;
        return Arrays.copyOfRange(data, offset, end);
    }

    /**
     * Returns e_machine; 40 is EM_ARM.
     */
    public int getMachine() {
        return machine;
    }

    public ProgramHeader[] getProgramHeaders() {
        return programHeaders;
    }

    /**
     * Returns the internal array itself, so a caller's changes show in later calls and in the
     * symbols that index it.
     */
    public ElfSection[] getSections() {
        return sections;
    }

    public void accept(final ElfVisitor visitor) {
        visitor.visitElfFile(this);
    }
}
