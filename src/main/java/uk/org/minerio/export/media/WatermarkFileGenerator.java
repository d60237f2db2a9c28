/*
 * Writes a watermarking report for one export disk into a temporary directory, first as
 * watermark.html and then as watermark.pdf. Each report lists the media files whose disk number
 * matches the chosen disk, giving each file's name, start and end dates, entry count, cameras and
 * digest, under the host address and a generation time. createWatermarkFiles is the entry point.
 * It tries the PDF only after the HTML file has been written. Both formats read the same state
 * that the constructor fixes: the file array, the disk number, the host and the output directory.
 * Labels come from Common, so the two layouts keep the same five columns in the same order.
 */
package uk.org.minerio.export.media;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.org.minerio.i18n.Common;

public final class WatermarkFileGenerator
{
    /**
     * Holds the export's media files across all disks; both table builders walk the whole array
     * and filter by disk number, so it must be non-null.
     */
    private MineRioMediaFile[] files = null;
    /**
     * Selects which rows appear; with a value of 2, only files whose getDiskNumber() returns 2 are
     * listed.
     */
    private int _diskNumber = 1;
    private final String host;
    private final File tempDirectory;
    
    
	/**
	 * Keeps the caller's array as given; the report reads it later, when createWatermarkFiles
	 * runs.
	 */
	public WatermarkFileGenerator(MineRioMediaFile[] files, int diskNumber, String host, File tempDir)	
	{
		this.files = files;
		_diskNumber = diskNumber;
        this.host = host;
        tempDirectory = tempDir;
	}
	

	
	
    /**
     * Create HTML and PDF versions of the watermark log.
     */
	public boolean createWatermarkFiles()
    {
        // The returned flag reflects only whether the HTML file was written.
        final boolean retBool = createHTMLWatermarkFile();

        // The PDF's own result is not used, so a PDF failure does not change the return value.
        if ( retBool )
            createPDFWatermarkFile();
        return retBool;   
	}
    
    //============================================================
    //              HTML Watermark File
    //============================================================
	
    private boolean createHTMLWatermarkFile()
    {
        // The no-argument SimpleDateFormat uses the default locale's short date-and-time pattern,
        // so the timestamp text depends on the machine's locale.
        final SimpleDateFormat sdf = new SimpleDateFormat();
        final String currentTime = sdf.format(new Date());
            
        // The whole page is built in memory as one string; the style block sets 8pt sans-serif for
        // the body and for tables with class boldtable.
        String htmlOutputStr = "<html><head><STYLE TYPE=\"text/css\">" +
            "<!--BODY, .boldtable, .boldtable TD, .boldtable TH {font-family:sans-serif;font-size:8pt;}" +
            "--></STYLE>" +
            "<title>"+Common.WATERMARKING_REPORT+"</title>" +
            "</head><body>" +
            "<h1>" +Common.WATERMARKING_REPORT+ "</h1>" +
            "";

        htmlOutputStr += Common.GENERATED + ' ' +
            currentTime  + "<br><br>";
        htmlOutputStr += "<u>"+ Common.MACHINE_DETAILS+ "</u>" + "<br>";
        htmlOutputStr += Common.ADDRESS+' '+ host  + "<br><br>";
        // Header cells must stay in the same order as the row cells produced by
        // drawHtmlWatermarkTable.
        htmlOutputStr += "<table border=1  CLASS=\"boldtable\">" +
            "<tr align=\"center\">" +
            "<td>"+Common.FILE+"</td>" +
            "<td align=\"right\">"+Common.START_OR_END+"</td>" +
            "<td align=\"right\">"+Common.ENTRIES+"</td>" +
            "<td align=\"right\">"+Common.CAMERAS+"</td>" +
            "<td>"+Common.DIGEST+"</td></tr>";

        htmlOutputStr += drawHtmlWatermarkTable();

        // After the table come the digest step, a signature line, and a bordered box of blank
        // lines left for handwritten comments.
        htmlOutputStr += "</table>" +
                "<br>" + Common.WATERMARK_STEP + 256 +
                "<br><br><br><br>"+
                Common.SIGNATURE + " __________________________________________________<br><br>" +
                "<table border=1 width=\"100%\"><tr><td>" +
                    Common.INVESTIGATOR_COMMENTS + "<br>&nbsp<br>&nbsp<br>&nbsp<br>&nbsp<br>&nbsp<br>&nbsp<br>&nbsp<br>&nbsp</td></tr></table>";

        htmlOutputStr += "</body></html>";

        BufferedWriter out = null;

        boolean retBool = true;

        try
        {
            // Uses a fixed name, so each run overwrites the previous watermark.html; FileWriter
            // encodes with the platform default charset.
            final FileWriter fstream = new FileWriter(tempDirectory+File.separator+ "watermark.html");
            out = new BufferedWriter(fstream);
            out.write(htmlOutputStr);

            // Closing flushes the BufferedWriter; without it the buffered text would never reach
            // the file.
            out.close();
        }
        catch (Exception e)
        { 
            // Any failure, including one while opening the file, yields false; the writer is
            // closed only if it had been created.
            retBool = false;
            e.printStackTrace();
            if ( out != null )
                try
                { out.close();} 
                catch (IOException e1)
                { e1.printStackTrace();} 
        }
        return retBool;
    }

    /**
     * Returns an empty string when no file is on the chosen disk, leaving the table with just its
     * header row.
     */
    private String drawHtmlWatermarkTable()
    {
        String retStr = "";
        for ( MineRioMediaFile mf: files)
        {
            if ( mf.getDiskNumber() == _diskNumber )
            {
                // One row per matching file; the start and end dates are stacked in one cell with
                // a line break.
                retStr +=
                    "<tr>" +
                    "<td>"+mf.getFile().getName()+"</td>" +
                    "<td align=\"right\">"+
                                           mf.getStartDateStr()+"<br>"+
                                           mf.getEndDateStr()
                    +"</td>"+
                    "<td align=\"right\">"+mf.getNumberOfEntries()+"</td>"+
                    "<td align=\"right\">"+mf.getCameras()+"</td>"+
                    "<td>"+mf.getWatermark()+"</td>" +
                    "</tr>\n";
            }
        }
        return retStr;
    }

    //============================================================
    //              PDF Watermark File
    //============================================================

    /**
     * Make a PDF formatted report file that details what files are
     * included in the export, with their digest values.
     *
     */
    private boolean createPDFWatermarkFile()
    {
        final SimpleDateFormat sdf = new SimpleDateFormat();
        final String currentTime = sdf.format(new Date());

        // The Document has no writer until PdfWriter.getInstance binds it to the output file, and
        // it must be bound before open().
        final Document document = new Document();
        try
        {
            // Opens watermark.pdf next to the HTML report, replacing any earlier file.
            PdfWriter.getInstance(document, new FileOutputStream(tempDirectory+File.separator+ "watermark.pdf"));
            document.open();

            final Paragraph p1 = new Paragraph(new Chunk(Common.WATERMARKING_REPORT, FontFactory.getFont("Helvetica", 18)));
            document.add(p1);

            final String line1 = Common.GENERATED + ' ' +currentTime;
            final Paragraph p2 = new Paragraph(line1, FontFactory.getFont("Helvetica", 12));
            document.add(p2);

            // The underline is 0.2 units thick and sits 2 units below the baseline.
            final Chunk underlined = new Chunk(Common.MACHINE_DETAILS);
            underlined.setUnderline(.2f, -2);
            final Paragraph p3 = new Paragraph(underlined);
            document.add(p3);
            final Paragraph p4 = new Paragraph(Common.ADDRESS
                                                       + ' '+ host, FontFactory.getFont("Helvetica", 12));
            document.add(p4);

            // A paragraph holding a single space serves as a blank-line spacer; p8 below is reused
            // three times for the same purpose.
            final Paragraph p5 = new Paragraph(" ", FontFactory.getFont("Helvetica", 12));
            document.add(p5);
            document.add(drawPDFWatermarkTable());
            final Paragraph p7 = new Paragraph(Common.WATERMARK_STEP + " 256", FontFactory.getFont("Helvetica", 12));
            document.add(p7);

            final Paragraph p8 = new Paragraph(" ", FontFactory.getFont("Helvetica", 12));
            document.add(p8);

            final Paragraph p9 = new Paragraph(Common.SIGNATURE + "__________________________________________________", FontFactory.getFont("Helvetica", 12));
            document.add(p9);
            document.add(p8);
            document.add(p8);
            final Paragraph p10 = new Paragraph("-----------------------------------------------------------------", FontFactory.getFont("Helvetica", 12));
            document.add(p10);

            final Paragraph p11 = new Paragraph(Common.INVESTIGATOR_COMMENTS, FontFactory.getFont("Helvetica", 14));
            document.add(p11);
        }
        catch (DocumentException de)
        {
            // Errors are only printed, and the code still goes on to close the document.
            System.err.println(de.getMessage());
        }
        catch (IOException ioe)
        {
            System.err.println(ioe.getMessage());
        }

        document.close();

        // Every path ends by returning true, including the paths that leave through the catch
        // blocks above.
        final boolean retBool = true;
        return true;
    }

    private PdfPTable drawPDFWatermarkTable()
    {
        // Five columns with relative widths 26, 27, 8, 8 and 31, which add up to 100; combined
        // with the 100% width percentage, each equals its share of the page width.
        final PdfPTable datatable = new PdfPTable(5);
        final int headerwidths[] = {26, 27, 8, 8, 31};// percentage
        final String fontFamily = "Courier";
        PdfPCell cell;
        try
        {
            
            final Font smallFont = FontFactory.getFont(fontFamily, 8);
            datatable.setWidths(headerwidths);
            datatable.setWidthPercentage(100);
            datatable.getDefaultCell().setPhrase(new Phrase("", FontFactory.getFont(fontFamily, 8)));
            datatable.getDefaultCell().setPadding(3);
            datatable.getDefaultCell().setBorderWidth(2);
            Phrase cp = new Phrase(Common.FILE,smallFont);
            
            cell = new PdfPCell(cp);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            datatable.addCell(cell);
            
            cp = new Phrase(Common.START_OR_END,smallFont);
            cell = new PdfPCell(cp);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            datatable.addCell(cell);
            
            cp = new Phrase(Common.ENTRIES,smallFont);
            cell = new PdfPCell(cp);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            datatable.addCell(cell);
            
            cp = new Phrase(Common.CAMERAS,smallFont);
            cell = new PdfPCell(cp);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            datatable.addCell(cell);
            
            cp = new Phrase(Common.DIGEST,smallFont);
            cell = new PdfPCell(cp);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            datatable.addCell(cell);

            // Marks the first row as the header, so it is repeated on each page when the table
            // spans pages.
            datatable.setHeaderRows(1);
            datatable.getDefaultCell().setBorderWidth(1);
            
            //Now fill in data
            for ( MineRioMediaFile mf: files)
            {
                // Same disk filter as the HTML table, so both reports list the same files.
                if ( mf.getDiskNumber() == _diskNumber )
                {
                    Phrase c1 = new Phrase(mf.getFile().getName(), smallFont);
                    cell = new PdfPCell(c1);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    datatable.addCell(cell);
                    
                    // The newline stacks the start and end dates inside one cell, matching the
                    // HTML layout.
                    String dateInfo = (mf.getStartDateStr()+"\n"+mf.getEndDateStr());
                    Phrase c2 = new Phrase(dateInfo, smallFont);
                    cell = new PdfPCell(c2);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    datatable.addCell(cell);
                    
                    Phrase c3 = new Phrase(String.valueOf(mf.getNumberOfEntries()), smallFont);
                    cell = new PdfPCell(c3);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    datatable.addCell(cell);
                    
                    Phrase c4 = new Phrase(mf.getCameras(), smallFont);
                    cell = new PdfPCell(c4);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    datatable.addCell(cell);
                    
                    Phrase c6 = new Phrase(mf.getWatermark(), smallFont);
                    cell = new PdfPCell(c6);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    datatable.addCell(cell);
                }
            }
        }
        catch (DocumentException e)
        {e.printStackTrace();}
        // If setWidths throws, the table is still returned, with whatever cells were added before
        // the failure.
        return datatable;
    }

}
