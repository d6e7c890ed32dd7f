/*
 * Appends text to one log file and moves it aside when its time window ends. Before each write and
 * after each flush the policy is asked whether to roll. If so, the file is closed, renamed with
 * the policy's suffix and replaced by a fresh main file; then rolled files beyond the policy's
 * limit are zipped into ".z" files and archives beyond their limit are deleted. Rolled and
 * archived files are found by name prefix in the main file's directory and ranked by last-modified
 * time, newest first. The write, flush and roll steps hold the instance lock, and archiving runs
 * inside them on the calling thread.
 */
package quarito.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RollingFileWriter extends Writer {
    /**
     * Appending writer on the main file; closed and replaced on every roll.
     */
    private FileWriter current=null;

    /**
     * Receives each attached file's modification time and decides windows, rolled names and
     * limits.
     */
    public RollingPolicy policy;
    private String mainFileName;

    private static final int BUFFER_SIZE = 512;

    long timeOfCurrentFile = -1;
    private Path mainFilePath;
    /**
     * Bare file name of the main log; rolled and archive names must start with it.
     */
    private String mainFileCore;


    /**
     * The path is made absolute so getParent gives the directory to list even for a bare file
     * name. Setting POSIX permissions needs a file system that supports them; elsewhere
     * Files.setPosixFilePermissions throws UnsupportedOperationException.
     */
    public RollingFileWriter(String mainLogFile, Properties[] properties) throws IOException {
        policy = new DefaultRollingPolicy(properties);
        Path path = Paths.get(mainLogFile);
        mainFileName = path.toAbsolutePath().toString();
        mainFilePath = path.toAbsolutePath();
        mainFileCore = path.getFileName().toString();
        createCurrentFile();
    }

    private void createCurrentFile() throws IOException {
        timeOfCurrentFile = System.currentTimeMillis();
        File file = new File(mainFileName);
        long modified;
        // An existing file passes its own modification time, so text appended after a restart
        // stays in the window it began in; a file last written on an earlier day is rolled at the
        // next write.
        if(file.exists()) {
            modified = file.lastModified();
        }else {
            file.createNewFile();
            modified = System.currentTimeMillis();
        }
        setPosixFilePermission(file);
        // The previous writer is closed before a new one opens; a close failure is ignored so the
        // roll can continue.
        if(current!=null){
            try {
                current.close();
            } catch (IOException e) {
            }finally {
                current = null;
            }
        }
        current = new FileWriter(file, true);
        if(current!=null)
            policy.logFileAttached(modified);
    }


    private static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long copied = 0;
        int n = 0;
        while (-1 != (n = in.read(buffer))) {
            out.write(buffer, 0, n);
            copied += n;
        }
        return copied;
    }

    /**
     * Writes one zip entry named after the source's base file name, copied 128 bytes at a time.
     */
    private static void compressFile(String src, String target) throws IOException {
        File file = new File(src);
        FileInputStream inputStream = new FileInputStream(src);

        //define the zip file path and OutputStreams
        FileOutputStream fos = new FileOutputStream(target);
        ZipOutputStream zos = new ZipOutputStream(fos);

        //create zip entry and put it into the zip file
        zos.putNextEntry(new ZipEntry(file.getName()));

        //copy file data to zip
        byte[] buffer = new byte[128];
        int read = 0;
        while((read=inputStream.read(buffer))!=-1){
            zos.write(buffer,0,read);
        }
        zos.closeEntry();

        //close all resources
        zos.close();
        inputStream.close();

    }

    /**
     * Files.setPosixFilePermissions replaces the whole set, leaving only owner read and write and
     * group read.
     */
    private static void setPosixFilePermission(File file) throws IOException {
        Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
        perms.add(PosixFilePermission.OWNER_READ);
        perms.add(PosixFilePermission.OWNER_WRITE);
        perms.add(PosixFilePermission.GROUP_READ);
        perms.add(PosixFilePermission.OWNER_WRITE);
        Files.setPosixFilePermissions(file.toPath(), perms);
    }

    private static void archiveFile(File srcFile) throws IOException {
        // The ".z" suffix is what isArchiveFile matches and isRolledFile excludes. Any existing
        // archive of that name is replaced, and the source is deleted only after compression
        // returns.
        String archiveFileName = srcFile.getPath() + ".z";
        System.out.println("Roller: Archiving " + srcFile.getPath() + " TO "+archiveFileName);
        File archiveFile = new File(archiveFileName);
        archiveFile.delete();
        archiveFile.createNewFile();
        compressFile(srcFile.getPath(),archiveFileName);
        setPosixFilePermission(archiveFile);
        srcFile.delete();
    }

    private static void rollFile(String currentFile, String rolledFile) throws IOException {
        Path srcPath = Paths.get(currentFile);
        Path targetpath = Paths.get(rolledFile);
        System.out.println("Rolling " + srcPath + " to " + targetpath);
        // With no copy options, the move fails if the rolled name already exists.
        Files.move(srcPath, targetpath);
    }

    @Override
    public  synchronized void write(char[] cbuf, int off, int len) throws IOException {
        // Checking before writing puts the text that crosses a window boundary into the new file.
        checkRolling();
        current.write(cbuf, off, len);
    }

    @Override
    public synchronized void flush() throws IOException {
        // Flushing first gets buffered text into the old file before a roll renames it.
        if(current!=null)
            current.flush();
        checkRolling();
    }

    private synchronized void checkRolling() throws IOException {
        boolean roll = policy.shouldRoll();
        if(roll){
            if(current!=null)
                current.close();
            String rolled = policy.rolledFileName(mainFileName);
            try {
                rollFile(mainFileName, rolled);
            } catch (IOException e) {
                // The file is kept as the current one and rolled again at the next window.
                e.printStackTrace();
            }
            // Reopens the main path whether or not the rename succeeded.
            createCurrentFile();
            startArchiving();
        }
    }
    private void startArchiving() {
        archiving();
    }

    /**
     * Both lists are newest first, so indexes from the limit up hold the oldest files; with 12
     * rolled files and a limit of 10, indexes 11 and 10 are archived. Archives made in the first
     * pass are counted in the second. Each file handled adds a one-second pause, and when this is
     * reached from checkRolling the lock is still held.
     */
    public void archiving() {
        List<File> rolledFiles = listRolledFiles();
        int currentRolledCount = rolledFiles.size();
        int allowedRolledCount = policy.getMaxRolled();
        System.out.println("There are " + currentRolledCount + " rolled , max=" + allowedRolledCount);
        for (int i = currentRolledCount - 1; i >= allowedRolledCount; i--) {
            File file = rolledFiles.get(i);
            try {
                archiveFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            coolDown();
        }

        List<File> archivedFiles = listArchivedFiles();
        int currentArchiveCount = archivedFiles.size();
        int allowedArchiveCount = policy.getMaxArchived();
        for (int i = currentArchiveCount - 1; i >= allowedArchiveCount; i--) {
            File file = archivedFiles.get(i);
            System.out.println("Roller: removing archive " + file.getPath());
            file.delete();
            coolDown();
        }
    }

    /**
     * Pauses one second between files.
     */
    private static void coolDown() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
    }

    private List<File> listRolledFiles() {
        try (Stream<Path> allFiles = Files.list(mainFilePath.getParent())) {
            List<File> sortedMatchingFiles = allFiles.filter(x -> isRolledFile(x, mainFileCore)).
                    map(x -> x.toFile()).
                    sorted(Comparator.comparingLong(File::lastModified).reversed()).
                    collect(Collectors.toList());
            return sortedMatchingFiles;
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }
    }

    private List<File> listArchivedFiles() {
        try (Stream<Path> allFiles = Files.list(mainFilePath.getParent())) {
            List<File> sortedMatchingFiles = allFiles.filter(x -> isArchiveFile(x, mainFileCore)).
                    map(x -> x.toFile()).
                    sorted(Comparator.comparingLong(File::lastModified).reversed()).
                    collect(Collectors.toList());
            return sortedMatchingFiles;
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches any file in the directory whose name extends the main name and does not end in "z".
     */
    private static boolean isRolledFile(Path x, String coreNameOfLogMain) {
        return
                x!=null &&
                !x.getFileName().toString().equals(coreNameOfLogMain)
                && x.getFileName().toString().startsWith(coreNameOfLogMain)
                && !x.getFileName().toString().endsWith("z");

    }
    private static boolean isArchiveFile(Path x, String coreNameOfLogMain) {
        return
                x!=null &&
                !x.getFileName().toString().equals(coreNameOfLogMain)
                && x.getFileName().toString().startsWith(coreNameOfLogMain)
                && x.getFileName().toString().endsWith("z");
    }

    /**
     * Closes the current file without rolling it.
     */
    @Override
    public void close() throws IOException {
        if(current!=null)
            current.close();
    }
}
