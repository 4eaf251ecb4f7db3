/* Linker script of sample.elf, the test image. */
ENTRY(reset)
SECTIONS
{
    . = 0x8000;
    .text : { *(.text) }
    . = 0x20000000;
    .data : { *(.data) }
    .bss : { *(.bss) }
}
