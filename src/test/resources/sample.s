@ Source of sample.elf, the test image. See README for how it is rebuilt.
        .syntax unified
        .thumb

        .text
        .global reset
        .type   reset, %function
        .thumb_func
reset:
        ldr     r0, =counter
        ldr     r1, [r0]
        adds    r1, r1, #1
        str     r1, [r0]
        b       reset
        .size   reset, . - reset

        .data
        .global OTHER$$Base
OTHER$$Base:
        .global first
        .type   first, %object
first:  .word   1
        .size   first, 4
        .global OTHER$$Limit
OTHER$$Limit:
        .global REGION$$Base
REGION$$Base:
        .global inner_a
        .type   inner_a, %object
inner_a: .word  2
        .size   inner_a, 4
        .global inner_b
        .type   inner_b, %object
inner_b: .word  3
        .size   inner_b, 4
        .global REGION$$Limit
REGION$$Limit:
        .global last
        .type   last, %object
last:   .word   4
        .size   last, 4

        .bss
        .global counter
        .type   counter, %object
counter: .space 4
        .size   counter, 4
        .space  28
        .global buffer
        .type   buffer, %object
buffer: .space  8
        .size   buffer, 8
        .global flag
        .type   flag, %object
flag:   .space  4
        .size   flag, 4

        .section .notes_unalloc, "", %progbits
        .global unplaced
unplaced: .word 5
