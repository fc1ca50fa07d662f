package ir.mahdi.mzip.zip;

import net.lingala.zip4j.ZipFile;

import java.io.File;

/**
 * Stand-in for the mzip ZipArchive library, which no registry here serves: unzips through zip4j.
 * Only the member this app calls.
 */
public class ZipArchive {

    /**
     * Extracts every entry of zipFile under destDir, creating the folders it needs. An empty
     * password opens an unencrypted archive. A failure is printed, as the callers expect no error.
     */
    public void unzip(String zipFile, String destDir, String password) {
        try {
            new File(destDir).mkdirs();
            ZipFile zip = password.isEmpty() ? new ZipFile(zipFile) : new ZipFile(zipFile, password.toCharArray());
            zip.extractAll(destDir);
            zip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
