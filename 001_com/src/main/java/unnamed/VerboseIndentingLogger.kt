package unnamed

/** The verbose logger that indents nested steps; the indenting logger globals log under its class name. */
class VerboseIndentingLogger
