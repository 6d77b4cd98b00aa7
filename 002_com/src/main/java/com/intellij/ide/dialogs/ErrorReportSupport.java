package com.intellij.ide.dialogs;

import com.intellij.ide.license.CollabService;

/**
 * The default handler of the licence-source tree, used where no registered entry serves a node.
 */
public interface ErrorReportSupport extends CollabService {
}
