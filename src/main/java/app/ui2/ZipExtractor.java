package app.ui2;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import app.util.AppUtils2;

/**
 * Extracts files from zip archives with Zip4j.
 */
public class ZipExtractor
{
    /**
     * Extracts a single file of the zip archive to the destination path.
     *
     * @param zipPath  the path of the .zip file
     * @param toExtract  the file name to extract
     * @param destination the destination path
     * @param password the password used when the zip file asks for one
     * @throws ZipException  when the input is invalid, the file is not found or Zip4j is busy
     */
    public void extractFile(final String zipPath, String toExtract, final String destination, final String password) throws ZipException
    {
        ZipFile zipFile = new ZipFile(zipPath);

        // The password is set before any argument is validated.
        if( zipFile.isEncrypted() )
        {
            zipFile.setPassword(password);
        }

        // Validate arguments
        if( !AppUtils2.hasText(toExtract) )
        {
            throw new ZipException("file to extract is null or empty, cannot extract file");
        }

        if( !AppUtils2.hasText(destination) )
        {
            throw new ZipException("destination string path is empty or null, cannot extract file");
        }

        // Find the header by name
        FileHeader fileHeader = zipFile.getFileHeader(toExtract);

        if( fileHeader == null )
        {
            throw new ZipException("file header not found for given file name, cannot extract file");
        }

        // Reject this operation while Zip4j is busy
        int currentResult = zipFile.getProgressMonitor().getState();

        // The check runs before anything is written, so a rejected call leaves the monitor as it was.
        if( currentResult == ProgressMonitor.STATE_BUSY )
        {
            throw new ZipException("invalid operation - Zip4j is in busy state");
        }

        // The destination is prepared only after all checks pass, so invalid input throws before
        // the file system is touched.
        AppUtils2.prepareOutputDir(destination);

        // In thread mode (zipFile.isRunInThread()), the call returns as soon as the thread starts,
        // and failures inside it do not reach this caller.
        zipFile.extractFile(fileHeader, destination);
    }

    /**
     * Extracts all files of the zip archive.
     *
     * @param zipPath  the path of the .zip file
     * @param outputPath  the path to extract the files to
     * @param password the password used when the zip file asks for one
     * @throws ZipException  when the output path or the archive is invalid, or Zip4j is busy
     */
    public void extractAll(final String zipPath, final String outputPath, final String password) throws ZipException
    {
        ZipFile zipFile = new ZipFile(zipPath);

        if( zipFile.isEncrypted() )
        {
            zipFile.setPassword(password);
        }

        // Validate input
        if( !AppUtils2.hasText(outputPath) )
        {
            throw new ZipException("output path is null or invalid");
        }

        // Handle destination directory
        AppUtils2.prepareOutputDir(outputPath);

        // Reject this operation while Zip4j is busy
        int currentResult = zipFile.getProgressMonitor().getState();

        if( currentResult == ProgressMonitor.STATE_BUSY )
        {
            throw new ZipException("invalid operation - Zip4j is in busy state");
        }

        // Zip4j reads the central directory and fails with "invalid central directory" when the
        // archive has none. In thread mode, this returns once the thread starts, and exceptions
        // from it do not reach the caller.
        zipFile.extractAll(outputPath);
    }
}
