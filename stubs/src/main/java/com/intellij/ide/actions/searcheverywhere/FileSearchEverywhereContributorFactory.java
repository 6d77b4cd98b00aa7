// Stand-in for the platform's file search factory, named by the IDE's configuration only.
package com.intellij.ide.actions.searcheverywhere;

public class FileSearchEverywhereContributorFactory {}
