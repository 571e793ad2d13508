/*
 * Swing window that collects project and database settings and generation choices, then drives one
 * OithEngine, created in the constructor and shared by all three actions. Create App passes nine
 * trimmed field values to setup, calls dropApp when Drop is ticked, then calls createApp with the
 * Sample flag. Load Models passes three values to setup, then calls loadmapDomAndFull and fills
 * the model box from getDoms. Generate passes the same three values and calls genAll on a new
 * thread with the chosen filing mode, model and checkbox flags. Each action calls setup first, so
 * the engine gets the current field values.
 */
package com.sytanor.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

public class OithGUI extends javax.swing.JFrame {

    /**
     * Final and assigned once in the constructor; every handler reconfigures it through setup
     * before using it.
     */
    private final OithEngine oithEngine;

    /**
     * Creates new form OithGUI
     */
    public OithGUI() {
        // Must run first: it creates cmbFilingMode, which stays null until then, so the setModel
        // call below depends on this order.
        initComponents();
        // Created after the components; nothing in initComponents reads it.
        oithEngine = new OithEngine(true);

        // Fills the filing-mode box with every FilingMode constant in declaration order. The first
        // constant becomes the selection, which btnGen casts back to FilingMode.
        cmbFilingMode.setModel(new DefaultComboBoxModel<>(FilingMode.values()));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        txtWorkingDir = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        btnBrowse = new javax.swing.JButton();
        paneSetupApp = new javax.swing.JPanel();
        txtProjectName = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        txtPackage = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        txtContextPath = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        txtPassword = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        txtDbUser = new javax.swing.JTextField();
        txtDbDialect = new javax.swing.JTextField();
        txtDbUrl = new javax.swing.JTextField();
        txtDbDriver = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        paneGenerate = new javax.swing.JPanel();
        cmbModels = new javax.swing.JComboBox<>();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        btnGen = new javax.swing.JButton();
        paneComponent = new javax.swing.JPanel();
        isCtrl = new javax.swing.JCheckBox();
        isService = new javax.swing.JCheckBox();
        isServiceImpl = new javax.swing.JCheckBox();
        isException = new javax.swing.JCheckBox();
        isRepository = new javax.swing.JCheckBox();
        cmbFilingMode = new javax.swing.JComboBox<>();
        btnLoadDoms = new javax.swing.JButton();
        paneViews = new javax.swing.JPanel();
        isIndex = new javax.swing.JCheckBox();
        isForm = new javax.swing.JCheckBox();
        isShow = new javax.swing.JCheckBox();
        paneCreateApp = new javax.swing.JPanel();
        btnCreateApp = new javax.swing.JButton();
        chkIsSample = new javax.swing.JCheckBox();
        chkIsDrop = new javax.swing.JCheckBox();

        // Closing the window exits the JVM, which also ends a generation thread that is still
        // running.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Oith Builder [2.8.9]");
        setResizable(false);
        // With a null layout, position comes only from the setBounds calls, in pixels relative to
        // the parent container; add order has no effect on placement.
        getContentPane().setLayout(null);

        // Default working directory. All three actions trim this value and pass it as setup's
        // first argument.
        txtWorkingDir.setText("D:\\_OITH_OUTPUT");
        txtWorkingDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtWorkingDirActionPerformed(evt);
            }
        });
        getContentPane().add(txtWorkingDir);
        txtWorkingDir.setBounds(137, 46, 349, 20);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel1.setText("Working Dir: ");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(15, 46, 110, 20);

        // Style 1 is Font.BOLD, at 14 points.
        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText("OITH Builder");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(10, 10, 580, 25);

        btnBrowse.setText("Browse");
        // Browse is created disabled and gets no listener, so the directory comes only from the
        // text field.
        btnBrowse.setEnabled(false);
        getContentPane().add(btnBrowse);
        btnBrowse.setBounds(492, 43, 84, 26);

        paneSetupApp.setBorder(javax.swing.BorderFactory.createTitledBorder("Setup App"));
        paneSetupApp.setLayout(null);

        txtProjectName.setText("hcm");
        txtProjectName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtProjectNameActionPerformed(evt);
            }
        });
        paneSetupApp.add(txtProjectName);
        // Rows in this panel are placed 20 pixels apart by y: project name 20, context path 40,
        // package 60, user 80, password 100, driver 120, url 140, dialect 160. The source order of
        // these calls differs from that visual order.
        txtProjectName.setBounds(149, 19, 110, 20);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel2.setText("Project Name: ");
        paneSetupApp.add(jLabel2);
        jLabel2.setBounds(10, 20, 120, 23);

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel5.setText("Package: ");
        paneSetupApp.add(jLabel5);
        jLabel5.setBounds(10, 60, 120, 16);

        txtPackage.setText("hcm");
        paneSetupApp.add(txtPackage);
        txtPackage.setBounds(150, 60, 110, 20);

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel6.setText("Context Path: ");
        paneSetupApp.add(jLabel6);
        jLabel6.setBounds(10, 40, 120, 16);

        txtContextPath.setText("hcm");
        paneSetupApp.add(txtContextPath);
        txtContextPath.setBounds(150, 40, 110, 20);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel7.setText("DB Driver: ");
        paneSetupApp.add(jLabel7);
        jLabel7.setBounds(10, 120, 120, 16);

        txtPassword.setText("hcm");
        paneSetupApp.add(txtPassword);
        txtPassword.setBounds(150, 100, 110, 20);

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel8.setText("DB User: ");
        paneSetupApp.add(jLabel8);
        jLabel8.setBounds(10, 80, 120, 16);

        txtDbUser.setText("hcm");
        paneSetupApp.add(txtDbUser);
        txtDbUser.setBounds(150, 80, 110, 20);

        // The dialect, url and driver defaults describe a Derby client setup; they reach the
        // engine only through Create App's nine-value setup.
        txtDbDialect.setText("org.hibernate.dialect.DerbyTenSevenDialect");
        paneSetupApp.add(txtDbDialect);
        txtDbDialect.setBounds(150, 160, 110, 20);

        txtDbUrl.setText("jdbc:derby://localhost:1527/derbyoith");
        paneSetupApp.add(txtDbUrl);
        txtDbUrl.setBounds(150, 140, 110, 20);

        txtDbDriver.setText("org.apache.derby.jdbc.ClientDriver");
        paneSetupApp.add(txtDbDriver);
        txtDbDriver.setBounds(150, 120, 110, 20);

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel9.setText("Password: ");
        paneSetupApp.add(jLabel9);
        jLabel9.setBounds(10, 100, 120, 16);

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel10.setText("DB Dialect: ");
        paneSetupApp.add(jLabel10);
        jLabel10.setBounds(10, 160, 120, 16);

        jLabel13.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel13.setText("DB Url: ");
        paneSetupApp.add(jLabel13);
        jLabel13.setBounds(10, 140, 120, 16);

        getContentPane().add(paneSetupApp);
        // Setup App spans x 20 to 290 (20 + 270) and y 80 to 270 (80 + 190), beside Generate,
        // which starts at x 300.
        paneSetupApp.setBounds(20, 80, 270, 190);

        paneGenerate.setBorder(javax.swing.BorderFactory.createTitledBorder("Generate"));
        paneGenerate.setLayout(null);

        // The model box starts with only "*", so Generate has a selection to pass even before Load
        // Models is clicked.
        cmbModels.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "*" }));
        paneGenerate.add(cmbModels);
        cmbModels.setBounds(17, 165, 142, 25);

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel11.setText("Filing Mode: ");
        paneGenerate.add(jLabel11);
        jLabel11.setBounds(17, 22, 106, 16);

        // Status label; Generate rewrites it to report start, completion or failure.
        jLabel12.setText("Just run, Man !!!");
        paneGenerate.add(jLabel12);
        jLabel12.setBounds(120, 220, 156, 16);

        btnGen.setText("Generate");
        btnGen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGenActionPerformed(evt);
            }
        });
        paneGenerate.add(btnGen);
        btnGen.setBounds(20, 220, 102, 26);

        paneComponent.setBorder(javax.swing.BorderFactory.createTitledBorder("Component"));
        // Five rows and one column, one row for each component checkbox.
        paneComponent.setLayout(new java.awt.GridLayout(5, 1));

        isCtrl.setSelected(true);
        isCtrl.setText("Controller");
        paneComponent.add(isCtrl);

        isService.setSelected(true);
        isService.setText("Service");
        paneComponent.add(isService);

        isServiceImpl.setSelected(true);
        isServiceImpl.setText("Service-impl");
        paneComponent.add(isServiceImpl);

        isException.setSelected(true);
        isException.setText("Exception");
        paneComponent.add(isException);

        isRepository.setSelected(true);
        isRepository.setText("Repository");
        paneComponent.add(isRepository);

        paneGenerate.add(paneComponent);
        paneComponent.setBounds(20, 50, 130, 109);
        // cmbFilingMode gets no model here; the constructor sets it after initComponents returns.
        paneGenerate.add(cmbFilingMode);
        cmbFilingMode.setBounds(135, 18, 136, 25);

        btnLoadDoms.setText("Load Models");
        btnLoadDoms.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLoadDomsActionPerformed(evt);
            }
        });
        paneGenerate.add(btnLoadDoms);
        btnLoadDoms.setBounds(165, 164, 110, 26);

        paneViews.setBorder(javax.swing.BorderFactory.createTitledBorder("Views"));
        // Same five-row grid as Component, but only three boxes are added. GridLayout computes (3
        // + 5 - 1) / 5 = 1 column, so the boxes fill the top three rows and the bottom two stay
        // empty.
        paneViews.setLayout(new java.awt.GridLayout(5, 1));

        isIndex.setSelected(true);
        isIndex.setText("index");
        paneViews.add(isIndex);

        isForm.setSelected(true);
        isForm.setText("form");
        paneViews.add(isForm);

        isShow.setSelected(true);
        isShow.setText("show");
        paneViews.add(isShow);

        paneGenerate.add(paneViews);
        paneViews.setBounds(164, 50, 110, 109);

        getContentPane().add(paneGenerate);
        // Generate spans y 80 to 340 (80 + 260), the same bottom edge as Create App at 280 + 60.
        paneGenerate.setBounds(300, 80, 290, 260);

        paneCreateApp.setBorder(javax.swing.BorderFactory.createTitledBorder("Create App"));
        paneCreateApp.setLayout(null);

        btnCreateApp.setText("Create App");
        btnCreateApp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCreateAppActionPerformed(evt);
            }
        });
        paneCreateApp.add(btnCreateApp);
        btnCreateApp.setBounds(150, 20, 109, 26);

        // Sample starts ticked and Drop unticked, so by default Create App skips dropApp and
        // passes true to createApp.
        chkIsSample.setSelected(true);
        chkIsSample.setText("Sample");
        paneCreateApp.add(chkIsSample);
        chkIsSample.setBounds(70, 20, 68, 24);

        chkIsDrop.setText("Drop");
        chkIsDrop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkIsDropActionPerformed(evt);
            }
        });
        paneCreateApp.add(chkIsDrop);
        chkIsDrop.setBounds(10, 20, 52, 24);

        getContentPane().add(paneCreateApp);
        paneCreateApp.setBounds(20, 280, 270, 60);

        // pack runs on a null-layout content pane; main then calls setSize, which gives the window
        // its final size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnCreateAppActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCreateAppActionPerformed

        // Nine values go to setup in this order: working dir, project name, context path, package,
        // user, password, driver, url, dialect. Context path comes before package here, while the
        // three-value setup in the other handlers has no context path.
        oithEngine.setup(
                txtWorkingDir.getText().trim(),
                txtProjectName.getText().trim(),
                txtContextPath.getText().trim(),
                txtPackage.getText().trim(),
                txtDbUser.getText().trim(),
                txtPassword.getText().trim(),
                txtDbDriver.getText().trim(),
                txtDbUrl.getText().trim(),
                txtDbDialect.getText().trim()
        );

        // Drop is handled before create, so createApp starts only after dropApp has returned.
        if (chkIsDrop.isSelected()) {
            oithEngine.dropApp();
        }
        // This runs on the event dispatch thread, so the window does not repaint until createApp
        // returns, and the dialog appears only afterwards.
        oithEngine.createApp(chkIsSample.isSelected());
        JOptionPane.showMessageDialog(this, "After creating app, run dev-model.bat of app home,"
                + " \nOpen the project in IDE,\nUse gen-all to make full apps code.");
    }//GEN-LAST:event_btnCreateAppActionPerformed

    private void txtProjectNameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtProjectNameActionPerformed
    }//GEN-LAST:event_txtProjectNameActionPerformed

    private void txtWorkingDirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtWorkingDirActionPerformed
    }//GEN-LAST:event_txtWorkingDirActionPerformed

    private void chkIsDropActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkIsDropActionPerformed
    }//GEN-LAST:event_chkIsDropActionPerformed

    private void btnGenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnGenActionPerformed
        // Generation runs on a separate thread so the window keeps repainting. Generate is
        // disabled here, on the event dispatch thread, so a second click cannot start another run;
        // the Swing calls inside the thread are made off it.
        jLabel12.setText("Generating...");
        btnGen.setEnabled(false);
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                // Three-value setup: working dir, project name and package. Context path and the
                // database fields are not passed here.
                oithEngine.setup(
                        txtWorkingDir.getText().trim(),
                        txtProjectName.getText().trim(),
                        txtPackage.getText().trim()
                );

                // The box holds "*" from construction and after every reload, so a selection
                // exists; trim removes surrounding spaces before the value reaches genAll.
                String selected = (String) cmbModels.getSelectedItem();

                // The repository box is passed for isRepo and isRepoImpl, and the show box for
                // isShow.
                oithEngine.genAll(
                        (FilingMode) cmbFilingMode.getSelectedItem(),
                        selected.trim(),
                        isCtrl.isSelected(),
                        isException.isSelected(),
                        isForm.isSelected(),
                        isIndex.isSelected(),
                        isService.isSelected(),
                        isServiceImpl.isSelected(),
                        isRepository.isSelected(),
                        isRepository.isSelected(),
                        isShow.isSelected()
                );
                // Runs only if genAll returns normally. An exception is reported by the handler
                // below, which enables Generate again.
                btnGen.setEnabled(true);
                jLabel12.setText("Generate Complete");
            }
        });
        // Installed before start, so any exception thrown by setup or genAll reaches this handler,
        // which runs on the generation thread.
        th.setUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            btnGen.setEnabled(true);
            jLabel12.setText("Generate Failed");
        });
        th.start();
    }//GEN-LAST:event_btnGenActionPerformed

    private void btnLoadDomsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnLoadDomsActionPerformed
        // Same three-value setup as Generate, so loading uses the working dir, project name and
        // package shown at the moment of the click.
        oithEngine.setup(
                txtWorkingDir.getText().trim(),
                txtProjectName.getText().trim(),
                txtPackage.getText().trim()
        );

        // Any exception from removeAllItems is ignored, and the box is still refilled below.
        try {
            cmbModels.removeAllItems();
        } catch (Exception e) {
        }
        // Added first, so "*" stays at the top and becomes the selection in the emptied box.
        cmbModels.addItem("*");
        if (oithEngine != null) {
            oithEngine.loadmapDomAndFull();
            // The names are copied into a new list and sorted there, so the engine's own
            // collection is not reordered. String order is case-sensitive: [Zone, bank, Account]
            // sorts to [Account, Zone, bank], with uppercase before lowercase.
            List<String> models = new ArrayList<>(oithEngine.getDoms());
            Collections.sort(models);
            for (String model : models) {
                cmbModels.addItem(model);
            }
        } else {
            JOptionPane.showMessageDialog(this, "Run gen-all frist.");
        }
    }//GEN-LAST:event_btnLoadDomsActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Built on the event dispatch thread through invokeLater, as Swing requires for
                // creating components.
                javax.swing.JFrame jFrame = new OithGUI();
                // 600 by 371 replaces the size set by the constructor's pack, and the frame cannot
                // be resized.
                jFrame.setSize(600, 371);
                jFrame.setLocationRelativeTo(jFrame);
                jFrame.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnBrowse;
    private javax.swing.JButton btnCreateApp;
    private javax.swing.JButton btnGen;
    private javax.swing.JButton btnLoadDoms;
    private javax.swing.JCheckBox chkIsDrop;
    private javax.swing.JCheckBox chkIsSample;
    /**
     * Raw JComboBox; its items are the FilingMode constants set in the constructor, which is why
     * btnGen casts the selection.
     */
    private javax.swing.JComboBox cmbFilingMode;
    /**
     * Holds "*" followed by the loaded model names in sorted order.
     */
    private javax.swing.JComboBox<String> cmbModels;
    private javax.swing.JCheckBox isCtrl;
    private javax.swing.JCheckBox isException;
    private javax.swing.JCheckBox isForm;
    private javax.swing.JCheckBox isIndex;
    private javax.swing.JCheckBox isRepository;
    private javax.swing.JCheckBox isService;
    private javax.swing.JCheckBox isServiceImpl;
    private javax.swing.JCheckBox isShow;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel paneComponent;
    private javax.swing.JPanel paneCreateApp;
    private javax.swing.JPanel paneGenerate;
    private javax.swing.JPanel paneSetupApp;
    private javax.swing.JPanel paneViews;
    private javax.swing.JTextField txtContextPath;
    private javax.swing.JTextField txtDbDialect;
    private javax.swing.JTextField txtDbDriver;
    private javax.swing.JTextField txtDbUrl;
    private javax.swing.JTextField txtDbUser;
    private javax.swing.JTextField txtPackage;
    private javax.swing.JTextField txtPassword;
    private javax.swing.JTextField txtProjectName;
    private javax.swing.JTextField txtWorkingDir;
    // End of variables declaration//GEN-END:variables

}
