package dalnovex;

/**
 * A segment of the laid-out image. Only a type: ElfVisitor names it in visitSegment,
 * visitSegmentStart, visitSegmentPadding and visitSegmentEnd, and nothing here makes one or calls
 * those methods.
 */
public final class ElfSegment {
}
