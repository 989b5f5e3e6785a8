/*
 * Builds the main window of a grammar tool: a frame with three tabbed panels, each holding its own
 * input and output text areas, plus File, Edit and Help menus that act on those areas. The
 * constructor sets up the two file choosers and the system clipboard, then calls init to create
 * the tabs and addMenu to wire the menu items. Every menu action that touches text first calls
 * setTextInput or setTextOutput, which point the shared textInput or textOutput field at the area
 * of whichever tab is selected. Each action catches any Exception or Error and shows its message
 * in a dialog instead of letting it escape the event handler.
 */
package gui;

import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class Tool extends JFrame {
  private static final long serialVersionUID = -964079588718873236L;
  /**
   * The order in which init adds panels here fixes the tab indices 0, 1 and 2 that setTextInput
   * and setTextOutput map back to panels.
   */
  private JTabbedPane tabPanes;
  private GenerationPanel generationPanel;
  private EnumerationPanel enumerationPanel;
  private AnalysisPanel analysisPanel;
  /**
   * Starts null and is assigned only by setTextInput, so each action reads it only after calling
   * that method; it is re-pointed on every call, so it always follows the tab selected at that
   * moment.
   */
  private JTextArea textInput;
  /**
   * Starts null and is assigned only by setTextOutput, in the same way as textInput.
   */
  private JTextArea textOutput;  

  /**
   * The system clipboard, shared with other applications, so Copy and Cut results can be pasted
   * elsewhere and Paste accepts text copied outside this program.
   */
  private Clipboard clipBoard;
  private JFileChooser openFileChooser = new JFileChooser(".");
  /**
   * Created in the constructor with the accept-all filter turned off, so the .txt filter is its
   * only choosable filter; the Save action relies on this when it casts the current filter.
   */
  private JFileChooser saveFileChooser;

  public Tool() throws HeadlessException {
    openFileChooser.setDialogTitle("Open Grammar File");
    MyFileFilter txtFilter = new MyFileFilter(".txt", "txt file (*.txt)");
    openFileChooser.addChoosableFileFilter(txtFilter);
    saveFileChooser = new JFileChooser(".");
    saveFileChooser.setDialogTitle("Save Grammar File");
    saveFileChooser.setAcceptAllFileFilterUsed(false);
    saveFileChooser.addChoosableFileFilter(txtFilter);
    clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();

    init();
    addMenu();

    // A JFrame only hides itself on close by default; disposing and then calling System.exit ends
    // the whole process when the window is closed.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        dispose();
        System.exit(0);
      }
    });

  }

  private void init() {
    setTitle("Grammar Toolkit");
    setSize(400, 600);
    Container container = getContentPane();
    tabPanes = new JTabbedPane(JTabbedPane.TOP);
    generationPanel = new GenerationPanel();
    enumerationPanel = new EnumerationPanel();
    analysisPanel = new AnalysisPanel();   
    
    // Tab titles use HTML only to enlarge the font; the order of these three add calls gives
    // Generation index 0, Enumeration index 1 and Analysis index 2.
    tabPanes.add("<html><font size=4>Sentence Generation", generationPanel);
    tabPanes.add("<html><font size=4>Sentence Enumeration", enumerationPanel);
    tabPanes.add("<html><font size=4>Sentence Analysis", analysisPanel);
    container.add(tabPanes);
  }

  private void addMenu() {
    JMenuBar menuBar = new JMenuBar();
    JMenu menuFile = new JMenu("<html><font size=4>File");
    JMenuItem menuOpen = new JMenuItem("<html><font size=4>Load Grammar");
    menuOpen.setToolTipText("<html><font size=4>Load a grammar file to the input area");
    menuOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          // Resolves the target area before the dialog opens, so the file goes into the tab that
          // was active when the menu was chosen.
          setTextInput();
          int result = openFileChooser.showOpenDialog(null);
          if (result == JFileChooser.APPROVE_OPTION) {
            File file = openFileChooser.getSelectedFile();
            if (file.exists()) {
              FileReader fr = new FileReader(file);
              BufferedReader br = new BufferedReader(fr);
              try {
                String line = br.readLine();
                // The area is cleared only after the first readLine succeeds, so a read failure
                // before that leaves the old text in place.
                textInput.setText("");
                while (line != null) {
                  // Lines are rejoined with "\r\n" whatever separator the file used, so a file of
                  // two lines "S" and "A" becomes "S\r\nA\r\n", with a trailing separator.
                  textInput.append(line);
                  textInput.append("\r\n");
                  line = br.readLine();
                }
              } finally {
                // Closing in finally releases the file even when a read throws; the exception
                // still reaches the outer catch and its dialog.
                br.close();
                fr.close();
              }
            } else {
              JOptionPane.showMessageDialog(null, "File dose not exist!");
            }
          }
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        } catch (Error error) {
          JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JMenuItem menuSave = new JMenuItem("<html><font size=4>Save Grammar");
    menuSave.setToolTipText("<html><font size=4>Save the input area to a file");
    menuSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          setTextInput();
          int result = saveFileChooser.showSaveDialog(null);
          if (result == JFileChooser.APPROVE_OPTION) {
            File file = saveFileChooser.getSelectedFile();
            // The cast holds because the save chooser's only filter is a MyFileFilter.
            MyFileFilter filter = (MyFileFilter) saveFileChooser
                .getFileFilter();
            String ends = filter.getExtension();
            // The comparison ignores case, so "grammar" gains the extension while "G.TXT" is kept
            // as is.
            if (!(file.getAbsolutePath().toUpperCase()).endsWith(ends
                .toUpperCase())) {
              file = new File(file.getAbsolutePath() + ends);
            }  
            // FileWriter replaces any existing file without asking, and writes the text exactly as
            // the area holds it.
            FileWriter fw = new FileWriter(file);          
            try {
              fw.write(textInput.getText());
            } finally {
              fw.close();
            }
          }
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        } catch (Error error) {
          JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JMenuItem menuExit = new JMenuItem("<html><font size=4>Exit");
    menuExit.setToolTipText("<html><font size=4>Exit the program");
    menuExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        dispose();
        System.exit(0);
      }
    });
    menuFile.add(menuOpen);
    menuFile.add(menuSave);
    menuFile.addSeparator();
    menuFile.add(menuExit);
    menuBar.add(menuFile);

    JMenu menuEdit = new JMenu("<html><font size=4>Edit");
    JMenuItem menuCopy = new JMenuItem("<html><font size=4>Copy");
    menuCopy.setToolTipText("<html><font size=4>Copy the input area's selected text");
    menuCopy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          setTextInput();
          String strContents = textInput.getSelectedText();
          // StringSelection wraps the selected text as a string transfer; passing a null owner
          // means no callback runs when another program later takes the clipboard.
          StringSelection stringSelection = new StringSelection(strContents);
          clipBoard.setContents(stringSelection, null);
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        } catch (Error error) {
          JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JMenuItem menuPaste = new JMenuItem("<html><font size=4>Paste");
    menuPaste.setToolTipText("<html><font size=4>Paste to the input area");
    menuPaste.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          setTextInput();
          // The clipboard can hold no contents, hence the null check; if it holds something that
          // is not text, getTransferData throws and the catch shows that message.
          Transferable contents = clipBoard.getContents(this);
          if (null != contents) {
            String text = (String) contents
                .getTransferData(DataFlavor.stringFlavor);
            // With no selection, start and end are both the caret position, so the text is
            // inserted there; for example, a caret at 5 gives replaceRange(text, 5, 5).
            textInput.replaceRange(text, textInput.getSelectionStart(),
                textInput.getSelectionEnd());
            
          }
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        } catch (Error error) {
          JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JMenuItem menuCut = new JMenuItem("<html><font size=4>Cut");
    menuCut.setToolTipText("<html><font size=4>Cut the input area's selected text");
    menuCut.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          setTextInput();
          String strContents = textInput.getSelectedText();
          StringSelection stringSelection = new StringSelection(strContents);
          // The text is placed on the clipboard before it is removed, so the removed text can
          // still be pasted.
          clipBoard.setContents(stringSelection, null);
          textInput.replaceRange("", textInput.getSelectionStart(), textInput
              .getSelectionEnd());
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        } catch (Error error) {
          JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JMenuItem menuAll = new JMenuItem("<html><font size=4>Selete All");
    menuAll.setToolTipText("<html><font size=4>Select all the input area's text");
    menuAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          setTextInput();
          // Only the selection changes; Copy or Cut must then be used to act on it.
          textInput.selectAll();
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        } catch (Error error) {
          JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JMenuItem menuClearInput = new JMenuItem("<html><font size=4>Clear Input");
    menuClearInput.setToolTipText("<html><font size=4>Clear the input area");
    menuClearInput.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          setTextInput();
          textInput.setText("");
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        } catch (Error error) {
          JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        }

      }
    });

    JMenuItem menuClearOutput = new JMenuItem("<html><font size=4>Clear Output");
    menuClearOutput.setToolTipText("<html><font size=4>Clear the output area");
    menuClearOutput.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          // Output clearing resolves textOutput rather than textInput, since each panel keeps its
          // output in a separate area.
          setTextOutput();
          textOutput.setText("");
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        } catch (Error error) {
          JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
        }

      }
    });
    
    menuEdit.add(menuCopy);
    menuEdit.add(menuPaste);
    menuEdit.add(menuCut);
    menuEdit.add(menuAll);
    menuEdit.addSeparator();
    menuEdit.add(menuClearInput);
    menuEdit.add(menuClearOutput);
    menuBar.add(menuEdit);

    JMenu menuHelp = new JMenu("<html><font size=4>Help");
    JMenuItem menuHelpItem = new JMenuItem("<html><font size=4>Help");
    menuHelpItem.setToolTipText("<html><font size=4>The help contents(unfinished)");
    menuHelpItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        JOptionPane.showMessageDialog(null, "<html><font size=4>See http://toolkit.example/toolkit.php", "Help",
            JOptionPane.INFORMATION_MESSAGE);
      }
    });

    JMenuItem menuAbout = new JMenuItem("<html><font size=4>About");
    menuAbout.setToolTipText("<html><font size=4>About program");
    menuAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        JOptionPane
            .showMessageDialog(
                null,
                "<html><font size=4>Grammar Toolkit 1.0<BR><BR> Copyright (C) 2009, Example Lab<BR><BR>All rights reserved. <BR>Reproduction of all or part of this work is permitted <BR>for educational or research use on condition that <BR>this copyright notice is included in any copy.<BR><BR>Email: contact@toolkit.example<BR> WWW: http://toolkit.example/toolkit.php",
                "About", JOptionPane.INFORMATION_MESSAGE);

      }
    });
    menuHelp.add(menuHelpItem);
    menuHelp.add(menuAbout);
    menuBar.add(menuHelp);
    setJMenuBar(menuBar);
  }
  
  // Points textInput at the input area of the currently selected tab.
  void setTextInput() {
      // Index 0 maps to the generation panel and 1 to enumeration; any other index, including 2,
      // falls through to the analysis panel, so adding or reordering tabs in init requires
      // changing this mapping.
      int index = tabPanes.getSelectedIndex();
      if (index == 1) {
        textInput = enumerationPanel.textInput;
      } else if (index == 0) {
        textInput = generationPanel.textInput;
      } else {
    	  textInput = analysisPanel.textInput;
      }
  }
  
  // Points textOutput at the output area of the currently selected tab.
  void setTextOutput() {
      // Uses the same index-to-panel mapping as setTextInput, so the two stay consistent when
      // either is edited.
      int index = tabPanes.getSelectedIndex();
      if (index == 1) {
        textOutput = enumerationPanel.textOutput;
      } else if (index == 0) {
        textOutput = generationPanel.textOutput;
      } else {
    	  textOutput = analysisPanel.textOutput;
      }
}
  
  public static void main(String[] args) {
    Tool tool = new Tool();
    // pack resizes the frame to its components' preferred sizes, replacing the 400 by 600 size set
    // in init; the frame is shown only after its layout is complete.
    tool.pack();
    tool.setVisible(true);
  }

}
