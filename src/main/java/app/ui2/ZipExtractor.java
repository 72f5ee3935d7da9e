package app.ui2;

import java.util.ArrayList;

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
     * @throws m.a.a.c.a  when the input is invalid, the file is not found or Zip4j is busy
     */
    public void extractFile(final String zipPath, String toExtract, final String destination, final String password) throws m.a.a.c.a
    {
        m.a.a.a.c zipFile = new m.a.a.a.c(zipPath);

        // The password is set before any argument is validated.
        if( zipFile.d() )
        {
            zipFile.f(password);
        }

        // Validate arguments
        if( !AppUtils2.hasText(toExtract) )
        {
            throw new m.a.a.c.a("file to extract is null or empty, cannot extract file");
        }

        if( !AppUtils2.hasText(destination) )
        {
            throw new m.a.a.c.a("destination string path is empty or null, cannot extract file");
        }

        // This is called on every call here. extractAll calls it only when c is null.
        zipFile.e();

        // Find the header by name
        m.a.a.e.e_2 fileHeader = AppUtils2.findFileHeader(zipFile.c, toExtract);

        if( fileHeader == null )
        {
            throw new m.a.a.c.a("file header not found for given file name, cannot extract file");
        }

        // Reject this operation while Zip4j is busy
        int currentResult = zipFile.e.a;

        // A value of 1 is treated as busy. The check runs before any monitor field is written, so
        // a rejected call leaves the monitor as it was.
        if( currentResult == 1 )
        {
            throw new m.a.a.c.a("invalid operation - Zip4j is in busy state");
        }

        // Process extraction
        m.a.a.e.k_2 zipModel = zipFile.c;
        boolean runInThread = zipFile.f_4;

        if( zipModel == null )
        {
            throw new m.a.a.c.a("input zipModel is null");
        }

        // The destination is prepared only after all checks pass, so invalid input throws before
        // the file system is touched.
        AppUtils2.prepareOutputDir(destination);

        // Initialize monitor
        m.a.a.f.a progressMonitor = zipFile.e;
        m.a.a.g.c fileExtractor = new m.a.a.g.c(zipModel);

        // Setup monitor params
        progressMonitor.b = fileHeader.i;
        progressMonitor.a = 1;
        progressMonitor.d = 0;
        progressMonitor.e = fileHeader.p;

        // In thread mode, the method returns as soon as the thread starts, and failures inside it
        // do not reach this caller. Otherwise extraction runs inline, then progressMonitor.a() is
        // called.
        if( runInThread )
        {
            new m.a.a.g.b(fileExtractor, "Zip4j", fileHeader, destination, null, progressMonitor).start();
        }
        else
        {
            fileExtractor.c(fileHeader, destination, null, null, progressMonitor);
            progressMonitor.a();
        }
    }

    /**
     * Extracts all files of the zip archive.
     *
     * @param zipPath  the path of the .zip file
     * @param outputPath  the path to extract the files to
     * @param password the password used when the zip file asks for one
     * @throws m.a.a.c.a  when the output path or the archive is invalid, or Zip4j is busy
     */
    public void extractAll(final String zipPath, final String outputPath, final String password) throws m.a.a.c.a
    {
        m.a.a.a.c zipFile = new m.a.a.a.c(zipPath);

        if( zipFile.d() )
        {
            zipFile.f(password);
        }

        // Validate input
        if( !AppUtils2.hasText(outputPath) )
        {
            throw new m.a.a.c.a("output path is null or invalid");
        }

        // Handle destination directory
        AppUtils2.prepareOutputDir(outputPath);

        // Read the zip model if it is not loaded yet
        if( zipFile.c == null )
        {
            zipFile.e();
        }

        m.a.a.e.k_2 zipModel = zipFile.c;

        if( zipModel == null )
        {
            throw new m.a.a.c.a("Internal error occurred when extracting zip file");
        }

        // Reject this operation while Zip4j is busy
        int currentResult = zipFile.e.a;

        if( currentResult == 1 )
        {
            throw new m.a.a.c.a("invalid operation - Zip4j is in busy state");
        }

        // Setup extractor and monitor
        m.a.a.g.c extractor = new m.a.a.g.c(zipModel);
        m.a.a.f.a progressMonitor = zipFile.e;
        boolean runInThread = zipFile.f_4;

        if( zipModel.e != null && zipModel.e.a != null )
        {
            ArrayList fileHeaders = zipModel.e.a;
            long totalWork = 0L;

            for( int i = 0; i < fileHeaders.size(); i++ )
            {
                m.a.a.e.e_2 fileHeader = (m.a.a.e.e_2) fileHeaders.get(i);
                m.a.a.e.j_2 extendedInfo = fileHeader.u;

                // Each header adds u.a when u.b is positive, otherwise i. For example, one header
                // adding u.a = 5000 and another adding i = 1200 give 6200.
                if( extendedInfo != null && extendedInfo.b > 0L )
                {
                    totalWork += extendedInfo.a;
                }
                else
                {
                    totalWork += fileHeader.i;
                }
            }

            progressMonitor.b = totalWork;
            progressMonitor.a = 1;

            // In thread mode, this returns once the thread starts, and exceptions from it do not
            // reach the caller.
            if( runInThread )
            {
                new m.a.a.g.a(extractor, "Zip4j", fileHeaders, progressMonitor, outputPath).start();
            }
            else
            {
                extractor.b(fileHeaders, null, progressMonitor, outputPath);
            }
        }
        else
        {
            throw new m.a.a.c.a("invalid central directory in zipModel");
        }
    }
}
