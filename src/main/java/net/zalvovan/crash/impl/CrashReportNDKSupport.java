/*
 * Installs a native crash-handling library into the app's files directory, loads it and registers
 * an output directory with its native code. installAndLoadCrashReportNDK checks the configuration
 * flag, removes legacy library files, then calls installNativeLibrary. That method keeps an
 * existing copy or copies one in, then loads it; on a link error, reinstallNativeLibrary works out
 * which bundled ABI build failed and copies a different one. abiByHash is the state those steps
 * share. onNativeCrashReport passes an existing dump file to CrashReporterImpl, and
 * deletePreviousDumpFiles clears old dumps.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zalvovan.crash.CrashReportConfiguration;
import net.zalvovan.crash.CrashReporter;

public class CrashReportNDKSupport {
    static {
        // builds the base path string; the result is not used
        new StringBuilder(String.valueOf(IoUtil.getBasePath())).append("/").toString();
    }

    /**
     * Names deleted from the lib directory before installing; libnmscrash64-v2.so, the file
     * installed now, is not listed, so it survives.
     */
    private static final String[] nativeLibraryNames = new String[] {
            "libcorkscrew.so",
            "libnmscrash.so",
            "libcorkscrew.txt",
            "libnmscrash.txt",
            "libnmscrash64-v1.so"
    };

    /**
     * Maps the file hash of each bundled ABI build to its ABI name; filled by
     * reinstallNativeLibrary. Builds with equal hashes would overwrite each other's entry, keeping
     * the last ABI put.
     */
    private Map abiByHash = new HashMap();

    /**
     * Returns the single object held in NdkSupportHolder.
     */
    public static CrashReportNDKSupport getInstance() {
        return NdkSupportHolder.ndkSupport;
    }


    /*************************************************************************************************
     *  Native Method Start
     *************************************************************************************************/
    public native boolean RegisterForNativeCrash(String outputPath);
    /*************************************************************************************************
     *  Native Method End
     *************************************************************************************************/



    public boolean installAndLoadCrashReportNDK(Context context) {
        // NDK support off counts as success: nothing is deleted, loaded or registered.
        CrashReportConfiguration config = CrashReporter.getConfiguration(context);
        if(!config.isNDKSupport()) {
            Logger.info("NDK Install Skipped");
            return true;
        }

        String libPath = new StringBuilder(context.getFilesDir().getAbsolutePath())
                .append("/nmscrash/lib/").toString();

        for(String libName : nativeLibraryNames) {
            File f = new File(new StringBuilder(libPath)
                    .append(libName).toString());

            if(f.exists()) {
                Logger.info(new StringBuilder().append("Legacy NDK Library ").append(libName).append(" will be deleted.").toString());
                f.delete();
            }
        }

        //NDK관련 네이티브 라이브러리 설치
        boolean result = installNativeLibrary(context);

        // Registration happens only after a successful load, because RegisterForNativeCrash is
        // native and needs the library in memory first.
        if (!result) {
            Logger.error("Native Crash Report Library Install Fail!");
        }
        else {
            Logger.info("Native Crash Report Library Install Success!");
            RegisterForNativeCrash(new StringBuilder(context.getFilesDir().getAbsolutePath())
                    .append("/nmscrash").toString());
        }

        return result;
    }

    private boolean installNativeLibrary(Context context) {
        boolean result = true;

        File target_uncompressed_lib = new File(new StringBuilder(context.getFilesDir().toString())
                .append("/nmscrash/lib/libnmscrash64-v2.so").toString());
        File sample_uncompressed_lib = new File(new StringBuilder(
                context.getApplicationInfo().dataDir).append("/lib/libnmscrash64-v2.so").toString());

        File compressed_lib = new File(new StringBuilder(context.getApplicationInfo().nativeLibraryDir)
                .append("/libnmscrash64-v2.so").toString());

        // Install order: keep an installed copy, else extract the armeabi asset, else copy from
        // dataDir/lib, else from nativeLibraryDir. Each else-if assigns result in its condition,
        // so the empty bodies are intended and result holds the outcome of the last attempt.
        if (target_uncompressed_lib.exists()) {
            Logger.info("Native Crash Report Library Has Already Installed.");
        }
        // extracting library through assets.
        else if (result = IoUtil.copyAsset(context,"armeabi/libnmscrash64-v2.so",
                "/nmscrash/lib/libnmscrash64-v2.so")) {}
        // falling back to copying from the installed library directories
        else if (result = IoUtil.copyFile(sample_uncompressed_lib, new File(new StringBuilder(context.getFilesDir()
                .toString()).append("/nmscrash/lib/libnmscrash64-v2.so").toString()))) {}
        else if(result = IoUtil.copyFile(compressed_lib, new File(new StringBuilder(context.getFilesDir().toString())
                .append("/nmscrash/lib/libnmscrash64-v2.so").toString()))) {}

        // An existing or copied file built for the wrong ABI fails here with UnsatisfiedLinkError,
        // which leads to reinstallNativeLibrary; any other Exception gives false with no retry.
        if(result) {
            String libPath = new StringBuilder(context.getFilesDir().getAbsolutePath())
                    .append("/nmscrash/lib/libnmscrash64-v2.so").toString();
            try {
                System.load(libPath);
            }
            catch (UnsatisfiedLinkError e) {
                result = reinstallNativeLibrary(context, libPath);

            }
            catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    private boolean reinstallNativeLibrary(Context context, String libPath) {
        boolean result = true;
        // Hashed before deletion so the failed file can be matched against the bundled builds
        // below.
        String unsupportedABI = IoUtil.getFileHash(new File(libPath));
        String savePath = new StringBuilder(context.getFilesDir().getAbsolutePath())
                .append("/nmscrash/lib/libnmscrash64-v2.so").toString();
        // Retry
        IoUtil.deleteFile(new File(savePath));
        IoUtil.copyAsset(context, "armeabi/libnmscrash64-v2.so",
                "/nmscrash/lib/libnmscrash64-v2.so");
        String armeabiHash = IoUtil.getFileHash(new File(savePath));
        abiByHash.put(armeabiHash, "armeabi");
        IoUtil.deleteFile(new File(savePath));
        IoUtil.copyAsset(context, "armeabi-v7a/libnmscrash64-v2.so",
                "/nmscrash/lib/libnmscrash64-v2.so");
        String armeabiV7aHash = IoUtil.getFileHash(new File(savePath));
        abiByHash.put(armeabiV7aHash, "armeabi-v7a");

        IoUtil.deleteFile(new File(savePath));
        IoUtil.copyAsset(context, "arm64-v8a/libnmscrash64-v2.so",
                "/nmscrash/lib/libnmscrash64-v2.so");
        String arm64V8aHash = IoUtil.getFileHash(new File(savePath));
        abiByHash.put(arm64V8aHash, "arm64-v8a");
        IoUtil.deleteFile(new File(savePath));

        // The failed build's ABI, or null when its hash matches none of the three; for example, a
        // file hashing like the arm64-v8a asset gives "arm64-v8a".
        String targetChip = (String)abiByHash.get(unsupportedABI);
        // Fallback used when no other ABI remains.
        String targetChipPath = "armeabi/";
        
        // CopyOnWriteArrayList lets elements be removed while iterating its snapshot. Example:
        // SUPPORTED_ABIS {arm64-v8a, armeabi-v7a, armeabi} with targetChip arm64-v8a leaves
        // {armeabi-v7a, armeabi}, so the path becomes "armeabi-v7a/". With null targetChip, only
        // x86 is removed.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            CopyOnWriteArrayList abiList = new CopyOnWriteArrayList(Build.SUPPORTED_ABIS);
            for(Object element : abiList) {
                if (element.equals(targetChip) || element.equals("x86")) abiList.remove(element);
            }
            String targetChipName = abiList.isEmpty() ? null : (String)abiList.get(0);
            if (!TextUtils.isEmpty(targetChipName))
                targetChipPath = new StringBuilder(targetChipName).append("/").toString();
        } else {
            // Before API 21 only CPU_ABI and CPU_ABI2 are available; an empty CPU_ABI2 left first
            // fails the isEmpty check and keeps the armeabi default.
            String[] abiList = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            CopyOnWriteArrayList abiCopyOnWrite = new CopyOnWriteArrayList(abiList);
            for(Object element : abiCopyOnWrite) {
                if (element.equals(targetChip) || element.equals("x86")) abiCopyOnWrite.remove(element);
            }
            String targetChipName = abiCopyOnWrite.isEmpty() ? null : (String)abiCopyOnWrite.get(0);
            if (!TextUtils.isEmpty(targetChipName))
                targetChipPath = new StringBuilder(targetChipName).append("/").toString();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(targetChipPath).append("libnmscrash64-v2.so");
        String chooseABIPath = sb.toString();

        // The chosen build replaces the deleted file and is loaded once more; a second
        // UnsatisfiedLinkError returns false with no further retry.
        IoUtil.copyAsset(context, chooseABIPath, "/nmscrash/lib/libnmscrash64-v2.so");
        try {
            System.load(libPath);
        }
        catch (UnsatisfiedLinkError e) {
            result = false;
            Logger.error(e.toString());
        }
        return result;
    }

    /**
     * Forwards the dump path and reason code unchanged to CrashReporterImpl.recordNdkCrash; a
     * null, empty or missing path is logged and dropped.
     */
    public void onNativeCrashReport(String filePath, int reason) {
        Logger.info(new StringBuilder().append("onNativeCrashReport Called - path : ")
                .append(filePath).append(" / tag : ").append(reason).toString());

        if(TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            Logger.info("onNativeCrashReport Skip : NDK Crash Dump File is not available");
            return;
        }
        CrashReporterImpl.getInstance().recordNdkCrash(filePath, reason);
    }

    /**
     * Deletes entries directly inside ndk_crashes and keeps the directory itself; File.delete does
     * not remove a non-empty subdirectory.
     */
    public void deletePreviousDumpFiles(Context context) {

        File crashDir = new File(context.getFilesDir(), "/nmscrash/ndk_crashes");

        if (!crashDir.exists()) {
            return;
        }

        File[] crashFiles = crashDir.listFiles();

        for (File crash : crashFiles) {
            crash.delete();
        }
    }
}
