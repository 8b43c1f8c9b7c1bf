/*
 * Receives the crash file list that CrashPresenter produces for display.
 */
package com.lorsalin.module.crash_module.module;

import java.io.File;
import java.util.List;

public interface CrashView {
    void showFiles(List<File> files);
}
