/*
 * Prints the viewer's printerObj on its own thread. With no job supplied it creates one and prints
 * only if the user accepts the print dialog. With a job supplied it prints without a dialog.
 * Nothing happens when printerObj is null, and a PrinterException is only printed.
 */
package uk.org.minerio.swing;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Utility thread class to print an image on a new thread
 */

class PrintThread extends Thread
{
    PrinterJob pj;
    /**
     * Stays false when printerObj is null or the dialog is cancelled; it is left readable after
     * the thread ends.
     */
    boolean printOk;
    private final JViewer jViewer;

    PrintThread(JViewer jViewer, PrinterJob pj)
    {
        this.jViewer = jViewer;
        this.pj = pj;
    }

    @Override
    public void run()
    {
        printImage();
    }

    public void printImage()
    {
        if(jViewer.printerObj != null)
        {
            if(pj == null)
            {
                pj = PrinterJob.getPrinterJob();
                pj.setPrintable(jViewer.printerObj);
                printOk = pj.printDialog();
            }
            else
            {
                pj.setPrintable(jViewer.printerObj);
                printOk = true;
            }
            if(printOk)
            {
                // The viewer is asked to repaint just before the job prints.
                jViewer.repaint();
                try
                {
                    pj.print();
                }
                catch(PrinterException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}
