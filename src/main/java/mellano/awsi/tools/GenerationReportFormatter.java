/*
 * Command-line tool that rewrites a generation report. The first line is kept as the title, exact
 * duplicate lines are removed, and the rest are sorted by severity and then by class name. main
 * checks the arguments and calls format. format reads through formatReport(File), which opens the
 * file and delegates to formatReport(InputStream), and then writes each returned line to the
 * output file.
 */
package mellano.awsi.tools;

import mellano.awsi.ser.AWSIBeanSerializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class GenerationReportFormatter {
    
    public static final String USAGE = "Usage: <main> {originalReport} {output}";
    
    public static void main(String[] args) throws Exception {
        // With no arguments, or with -h or -help, usage is printed and the method returns
        // normally.
        if (args == null || args.length == 0 || "-h".equals(args[0]) || "-help".equals(args[0])) {
            System.out.println("May be used to format generation reports created by AWSI ws generator: ");
            System.out.println(USAGE);
            return;
        }
        if (args.length < 2) {
            throw new IllegalArgumentException(USAGE);
        }

        // check file to read exists
        String inpStr = args[0];
        // The canonical path resolves relative names before the existence check and in error
        // messages.
        File inputFile = new File(inpStr).getCanonicalFile();
        if (!inputFile.exists()) {
            throw new IllegalArgumentException("Input file : " + inputFile + " can't be found");
        }

        // check output file is writable
        String outStr = args[1];
        File outFile = new File(outStr).getCanonicalFile();
        // Only an existing read-only file is rejected. A missing output file is created by
        // FileWriter.
        if (outFile.exists() && !outFile.canWrite()) {
            throw new IllegalArgumentException("Can't write to file : " + outFile);
        }

        GenerationReportFormatter formatter = new GenerationReportFormatter();
        formatter.format(inputFile, outFile);
    }

    public void format(File inputFile, File outputFile) throws Exception {
        String[] res = formatReport(inputFile);
        
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
        try {
            // A null result produces an empty output file.
            int resLen = (res == null ? 0 : res.length);
            for (int i=0; i<resLen; i++) {
                String s = res[i];
                pw.println(s);
            }
        } finally {
            if (pw != null) {
                try {
                    pw.flush();
                } catch (Throwable th) {}
                try {
                    pw.close();
                } catch (Throwable th) {}
            }
        }
    }
    
    public String[] formatReport(File report) throws Exception {
        FileInputStream fis = new FileInputStream(report);
        try {
            String[] s = formatReport(fis);
            return s;
        } finally {
            if (fis != null) {
                try {
                    fis.close(); //just quiet
                } catch (Throwable th) {}
            }
        }       
    }

    /**
     * Keeps the first (title) line first and sorts the remaining unique lines
     * by severity, highest first, then by class name.
     */
    public String[] formatReport(InputStream input) throws Exception {
        // The HashSet drops exact duplicate lines before sorting. The title line is read
        // separately and never enters the set.
        HashSet<String> allEntries = new HashSet<String>();
        BufferedReader br = new BufferedReader(new InputStreamReader(input));
        String title = br.readLine();
        String s = br.readLine();
        while (s != null) {
            allEntries.add(s);
            s = br.readLine();
        }

        
        Comparator<String> comparator = new Comparator<String>() {
            public int compare(String o1, String o2) {
                if (o1 != null && o2 != null && o1.equals(o2)) {
                    return 0;
                }
                // Each line must hold at least two whitespace-separated tokens, the class name and
                // then the severity. Otherwise nextToken throws NoSuchElementException and sorting
                // fails.
                StringTokenizer tokens1 = new StringTokenizer(o1);
                String className1 = tokens1.nextToken();
                String severityText1 = tokens1.nextToken();
                AWSIBeanSerializer.Severity severity1 = null;
                try {
                    // Text that is not a Severity constant leaves the severity null and is
                    // reported to the console instead of being thrown.
                    severity1 = Enum.valueOf(AWSIBeanSerializer.Severity.class, severityText1);
                } catch (Throwable th) {
                    // Ignore
                    System.out.println("ignoring failure: ");
                    th.printStackTrace();
                }
                

                StringTokenizer tokens2 = new StringTokenizer(o2);
                String className2 = tokens2.nextToken();
                String severityText2 = tokens2.nextToken();
                AWSIBeanSerializer.Severity severity2 = null;
                try {
                    severity2 = Enum.valueOf(AWSIBeanSerializer.Severity.class, severityText2);
                } catch (Throwable th) {
                    // Ignore
                    System.out.println("ignoring failure: ");
                    th.printStackTrace();
                }

                // A null severity sorts after any known one. severity2.compareTo(severity1)
                // reverses declaration order: with constants declared X then Y, Y lines come
                // before X lines.
                int res = (severity1 == null && severity2 == null ? 0 : 
                           (severity1 == null ? 1 : (severity2 == null ? -1 : severity2.compareTo(severity1))));
                if (res == 0) {
                    // Lines with equal severity are ordered alphabetically by class name.
                    res = (className1 == null && className2 == null ? 0 :
                           (className1 == null ? 1 : (className2 == null ? -1 : className1.compareTo(className2))));
                }
                // distinct lines with the same key are all kept
                if (res == 0) { res = 1; };
                return res;
                
            }
        };
        // Identical lines compare as 0, but they were already removed by the HashSet. Every
        // distinct line therefore gets a non-zero result and is kept.
        TreeSet<String> sortedSet = new TreeSet<String>(comparator);
        sortedSet.addAll(allEntries);
        String[] sorted = sortedSet.toArray(new String[0]);
        // The array is one slot longer so the title can sit at index 0, followed by the sorted
        // lines.
        String[] res = new String[sorted.length+1];
        res[0] = title;
        System.arraycopy(sorted, 0, res, 1, sorted.length);
        return res;
    }
}
