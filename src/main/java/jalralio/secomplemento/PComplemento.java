/*
 * Swing panel that shows the stored complements in a table bound to ComplementoController's list,
 * with the selected row bound two ways to the complemento property. Each of the four @Action
 * methods builds a JoinPoint from a static part made at class load and hands a closure to
 * ActionAspect's around advice, which reaches the matching static *Body method. descargarBody asks
 * JalralioWS for the complements tied to company 1's API key, stores the new ones this build
 * supports and warns about the rest. activarBody and desactivarBody write or clear the selected
 * complement's llave, then reload the list so the table refreshes. Both controllers get their
 * EntityManagerFactory only through initEntityManagerFactory.
 */
package jalralio.secomplemento;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import mx.jalralio.activacion.WSComplemento;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jasypt.util.text.BasicTextEncryptor;
import org.jdesktop.application.Action;
import org.jdesktop.beansbinding.BindingGroup;

import jalralio.sacciones.JalralioException;
import jalralio.selemento.ActionAspect;
import jalralio.selemento.PanelElement;
import jalralio.seselloscfdi.util.ComplementoUtil;
import jalralio.smodulos.controller.ComplementoController;
import jalralio.smodulos.controller.EmpresaController;
import jalralio.smodulos.jpa.Complemento;
import jalralio.smodulos.jpa.Empresa;
import jalralio.ssicarws.JalralioWS;

/**
 * Panel that lists the stored complements. It downloads new ones from JalralioWS and activates or
 * deactivates the selected one. Its four actions run through ActionAspect's around advice.
 */
public class PComplemento extends PanelElement {
    /**
     * Its listaComplementos supplies the table rows through the EL binding in initComponents, and
     * every body reloads it after a change.
     */
    private ComplementoController complementoController = new ComplementoController();
    /**
     * Selected row, synced with the table's selectedElement by the READ_WRITE binding; the action
     * bodies treat null as no selection.
     */
    private Complemento complemento;
    /**
     * Property name fired by setComplemento; it must match the "${complemento}" EL path so the
     * selection binding notices changes.
     */
    public static final String PROP_COMPLEMENTO = "complemento";
    /**
     * Only used to look up the company with id 1, whose API key gates downloading and activation.
     */
    private EmpresaController empresaController = new EmpresaController();
    private MiRenderer miRen = new MiRenderer();
    /**
     * Renderer for the Activo column: an empty llave gives a blank cell, and any other value gives
     * a centred check icon with no text, so the key itself never appears.
     */
    class MiRenderer extends DefaultTableCellRenderer {

        private Color cRoj = new Color(150, 0, 0);
        private Color cNar = new Color(255, 51, 0);
        private Color cBgr = new Color(159, 190, 232);

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // Starts from the default rendering so selection and focus colours still apply, then
            // changes only the Activo cells.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Matches the column by header text, so renaming "Activo" in initComponents means
            // changing this string too.
            if (table.getColumnModel().getColumn(column).getHeaderValue().equals("Activo")) {
                // An empty llave means not activated, since desactivarBody stores "". The icon is
                // reset to null because the same label is reused for every cell.
                if (value.toString().equals("")) {
                    ((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
                    ((JLabel) c).setText("");
                    ((JLabel) c).setIcon(null);
                } else {
                    ((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
                    ((JLabel) c).setText("");

                    ((JLabel) c).setIcon(new ImageIcon(getClass().getResource("/jalralio/secomplemento/resources/okay16.png")));
                }
            }
            return c;
        }
    }
    private JScrollPane jScrollPane1;
    private JTable tComplementos;
    private BindingGroup bindingGroup;

    // Static join points of the actions woven with ActionAspect
    private static JoinPoint.StaticPart recargarJoinPoint;
    private static JoinPoint.StaticPart descargarJoinPoint;
    private static JoinPoint.StaticPart desactivarJoinPoint;
    private static JoinPoint.StaticPart activarJoinPoint;

    static {
        // Builds the static join points once at class load, before any action can create a runtime
        // JoinPoint from them.
        initJoinPoints();
    }

    /**
     * Creates new form PComplemento
     */
    public PComplemento() {
        initComponents();
        // Must run after initComponents, which creates the table; it gives the header the same
        // bold font as the rows.
        tComplementos.getTableHeader().setFont(tComplementos.getFont());
        // Swing maps Enter to selectNextRowCell, so this empty action stops Enter from moving the
        // selection to the next row.
        tComplementos.getActionMap().put("selectNextRowCell", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        });
    }

    // Each action runs its body through ActionAspect's around advice
    @Action
    public void recargar() {
        // The panel is both the this and the target object of the join point, and there are no
        // arguments.
        JoinPoint point = Factory.makeJP(recargarJoinPoint, this, this);
        // The closure carries the panel and join point; the advice decides whether to call its run
        // method, which invokes recargarBody.
        ActionAspect.aspectOf().around(new PComplemento$AjcClosure1(new Object[]{this, point}).linkClosureAndJoinPoint(69648));
    }

    @Action
    public void descargar() {
        JoinPoint point = Factory.makeJP(descargarJoinPoint, this, this);
        // Same path as recargar, ending in descargarBody.
        ActionAspect.aspectOf().around(new PComplemento$AjcClosure3(new Object[]{this, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Saves each downloaded complement as a new Complemento with the service's name and
     * description and an empty llave, so it starts inactive. Then it reloads the list and lists
     * the names, for example "A,B". It returns the list unchanged so computeIfPresent keeps the
     * map entry.
     */
    private List<WSComplemento> crearComplementos(Boolean key, List<WSComplemento> lwsCom) {
        lwsCom.stream().map(wsc -> new Complemento(null, wsc.getNombre(), wsc.getDescripcion(), ""))
                            .forEach(c -> complementoController.crear(c));
        // One reload after all the inserts, so the table shows the new rows together.
        complementoController.updateListaComplementos();
        String joinedCompl = lwsCom.stream().map(wsc->wsc.getNombre()).collect(Collectors.joining(","));
        JOptionPane.showMessageDialog(this.getMainFrame(),"Se han agregado los siguienes complementos: "+joinedCompl , "Mensaje", JOptionPane.INFORMATION_MESSAGE);
        return lwsCom;
    }
/**
 * For complements the service offers but ComplementoUtil does not recognise; nothing is stored,
 * and the names are shown comma-joined in a warning asking to update.
 */
private List<WSComplemento> mensajeActualizar(Boolean key, List<WSComplemento> lwsCom) {
        String joinedCompl = lwsCom.stream().map(wsc->wsc.getNombre()).collect(Collectors.joining(","));
        JOptionPane.showMessageDialog(this.getMainFrame(),"Necesitas actualizar JALRALIO para descargar los complementos: " + joinedCompl , "Mensaje", JOptionPane.WARNING_MESSAGE);
        return lwsCom;
    }

    @Action
    public void desactivar() {
        JoinPoint point = Factory.makeJP(desactivarJoinPoint, this, this);
        // Same path as recargar, ending in desactivarBody.
        ActionAspect.aspectOf().around(new PComplemento$AjcClosure5(new Object[]{this, point}).linkClosureAndJoinPoint(69648));
    }

    @Action
    public void activar() {
        JoinPoint point = Factory.makeJP(activarJoinPoint, this, this);
        // Same path as recargar, ending in activarBody.
        ActionAspect.aspectOf().around(new PComplemento$AjcClosure7(new Object[]{this, point}).linkClosureAndJoinPoint(69648));
    }


    public Complemento getComplemento() {
        return complemento;
    }

    /**
     * Firing the change lets the selection binding move the table's selected row to match.
     */
    public void setComplemento(Complemento complemento) {
        Complemento oldComplemento = this.complemento;
        this.complemento = complemento;
        firePropertyChange(PROP_COMPLEMENTO, oldComplemento, complemento);
    }

    /**
     * Needed by the "${complementoController.listaComplementos}" EL path, which is resolved
     * against this panel.
     */
    public ComplementoController getComplementoController() {
        return complementoController;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        jScrollPane1 = new javax.swing.JScrollPane();
        tComplementos = new javax.swing.JTable();

        setOpaque(false);

        tComplementos.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        tComplementos.setRowHeight(32);
        // Single selection, so selectedElement always maps to at most one Complemento.
        tComplementos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tComplementos.getTableHeader().setReorderingAllowed(false);

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${complementoController.listaComplementos}");
        // The source of this binding is the panel itself; every column is set read-only, so the
        // table only displays the list.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tComplementos);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${nombre}"));
        columnBinding.setColumnName("Complemento");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${descripcion}"));
        columnBinding.setColumnName("Descripción");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // The Activo column shows the llave value, which MiRenderer turns into an icon or a blank.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${llave}"));
        columnBinding.setColumnName("Activo");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Selecting a row calls setComplemento through this binding, and this is how the action
        // bodies get panel.complemento.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${complemento}"), tComplementos, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        tComplementos.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tComplementosMouseClicked(evt);
            }
        });
        tComplementos.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tComplementosKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tComplementos);
        // The columns exist only after jTableBinding.bind() above, so the check guards the index
        // access; column 2 (Activo) is fixed at 60 pixels.
        if (tComplementos.getColumnModel().getColumnCount() > 0) {
            tComplementos.getColumnModel().getColumn(0).setPreferredWidth(120);
            tComplementos.getColumnModel().getColumn(1).setPreferredWidth(600);
            tComplementos.getColumnModel().getColumn(2).setMinWidth(60);
            tComplementos.getColumnModel().getColumn(2).setPreferredWidth(60);
            tComplementos.getColumnModel().getColumn(2).setMaxWidth(60);
            // Applied by index, while MiRenderer itself still checks the header text.
            tComplementos.getColumnModel().getColumn(2).setCellRenderer(miRen);
        }

        // The scroll pane fills the panel inside container gaps, with a preferred size of 707 by
        // 488 and no upper limit.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 707, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Binding the group here does the first sync between the list, the table and the
        // selection.
        bindingGroup.bind();
    }

    private void tComplementosMouseClicked(java.awt.event.MouseEvent evt) {
        // A double click only reads the selected row and changes nothing.
        if (evt.getClickCount() == 2) {
            tComplementos.getSelectedRow();
        }
    }

    private void tComplementosKeyPressed(java.awt.event.KeyEvent evt) {
        // Enter with no selected row does nothing. Backspace clears the selection, which through
        // the binding sets complemento to null.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && tComplementos.getSelectedRow() == -1) {
            return;
        } else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            tComplementos.clearSelection();
        }
    }

    @Override
    public void recuperarFocus() {
    }

    /**
     * The only place the controllers get their factory, so it must come before onSelected or any
     * action that queries them.
     */
    @Override
    public void initEntityManagerFactory(EntityManagerFactory emf) {
        complementoController.setEntityManagerFactory(emf);
        empresaController.setEntityManagerFactory(emf);
    }

    /**
     * Reloads the list each time the panel is shown, so changes made elsewhere appear.
     */
    @Override
    public void onSelected() {
        complementoController.updateListaComplementos();
    }

    static final void recargarBody(PComplemento panel, JoinPoint point) {
        // Reloading the controller's list is enough, because the table binding shows the new list.
        panel.complementoController.updateListaComplementos();
    }

    static final void descargarBody(PComplemento panel, JoinPoint point) {
        // Company id 1 is the one whose API key is used for every service call.
        Empresa emp = panel.empresaController.find(1);
        // A null or empty API key only shows the license message, and the service is not called.
        if (emp.getClaveApi() != null && !emp.getClaveApi().equals("")) {
            try {
                List<WSComplemento> lwsComp = JalralioWS.jalralioWS.obtenerComplementos(JalralioException.check(emp.getClaveApi()));
                // Reloads before comparing, so lComp matches what is stored now.
                panel.complementoController.updateListaComplementos();
                List<Complemento> lComp = panel.complementoController.getListaComplementos();

                // Only the complements not yet stored, grouped by whether this version supports them
                Map<Boolean, List<WSComplemento>> mComp
                        = lwsComp.stream()
                        .filter(wsc -> (!lComp.stream()
                        .anyMatch(c -> (c.getNombre().equals(wsc.getNombre())))))
                        .collect(Collectors.groupingBy(wsc->ComplementoUtil.existeComplemento(wsc.getNombre())));

                // Example: the service returns A, B and C, A is stored, and only B is known to
                // ComplementoUtil, giving {true:[B], false:[C]}. B is stored first, then C is
                // warned about. A missing group is skipped, so no dialog appears when nothing is
                // new. Names are compared with exact equals.
                mComp.computeIfPresent(true, (key, value) -> panel.crearComplementos(key, value));
                mComp.computeIfPresent(false, (key, value) -> panel.mensajeActualizar(key, value));
            } catch (RemoteException ex) {
                // A remote failure is only logged: no dialog, and nothing is stored.
                Logger.getLogger(PComplemento.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            JOptionPane.showMessageDialog(panel.getMainFrame(), "Debes activar tu licencia para poder descargar complementos", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Needs a selected complement that is activated, meaning a non-empty llave. After the user
     * confirms, it clears the key, saves and reloads.
     */
    static final void desactivarBody(PComplemento panel, JoinPoint point) {
        if (panel.complemento == null) {
            JOptionPane.showMessageDialog(panel.getMainFrame(), "Debes seleccionar un complemento de la lista", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (panel.complemento.getLlave().equals("")) {
            JOptionPane.showMessageDialog(panel.getMainFrame(), "El complemento no está activado", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
        } else {
            if (JOptionPane.showConfirmDialog(panel.getMainFrame(), "Estás seguro de desactivar el complemento?", "Mensaje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Built before the change from the complement's name, which is not modified.
                String msg = "COMPLEMENTO ".concat(panel.complemento.getNombre()).concat(" DESACTIVADO");

                // Clearing the llave marks the complement inactive. editar saves it, and the
                // reload makes the table icon disappear.
                panel.complemento.setLlave("");
                panel.complementoController.editar(panel.complemento);
                panel.complementoController.updateListaComplementos();
                JOptionPane.showMessageDialog(panel.getMainFrame(), msg, "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            } else {
                // Choosing No leaves the complement unchanged.
                return;
            }
        }
        return;
    }

    /**
     * Needs a license API key, a selected complement and an empty llave, checked in that order.
     * The service decides whether activation is allowed; on false the user is told to buy it.
     */
    static final void activarBody(PComplemento panel, JoinPoint point) {
        Empresa emp = panel.empresaController.find(1);
        if (emp.getClaveApi() != null && !emp.getClaveApi().equals("")) {
            if (panel.complemento == null) {
                JOptionPane.showMessageDialog(panel.getMainFrame(), "Debes seleccionar un complemento de la lista", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (!panel.complemento.getLlave().equals("")) {
                JOptionPane.showMessageDialog(panel.getMainFrame(), "El complemento ya está activado", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            } else {
                try {
                    // Nothing changes locally unless the service returns true.
                    if (JalralioWS.jalralioWS.activarComplemento(JalralioException.check(emp.getClaveApi()), panel.complemento.getNombre())) {
                        // The stored key is the complement name encrypted with the API key
                        BasicTextEncryptor bte = new BasicTextEncryptor();
                        // The API key is the encryption password, so the same API key can decrypt
                        // the stored llave back to the complement name.
                        bte.setPassword(JalralioException.check(emp.getClaveApi()));
                        String msg = "COMPLEMENTO ".concat(panel.complemento.getNombre()).concat(" ACTIVADO");

                        // Any non-empty llave counts as activated for MiRenderer, desactivarBody
                        // and the check above.
                        panel.complemento.setLlave(bte.encrypt(panel.complemento.getNombre()));
                        panel.complementoController.editar(panel.complemento);
                        panel.complementoController.updateListaComplementos();
                        JOptionPane.showMessageDialog(panel.getMainFrame(), msg, "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(panel.getMainFrame(), "Debes comprar el complemento para poder activarlo", "Mensaje", JOptionPane.WARNING_MESSAGE);
                    }
                } catch (RemoteException ex) {
                    // A remote failure is only logged: no dialog, and the llave stays empty.
                    Logger.getLogger(PComplemento.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        } else {
            // Without an API key no check is made on the selection.
            JOptionPane.showMessageDialog(panel.getMainFrame(), "Debes activar tu licencia para poder activar complementos", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    /**
     * Each static part describes the method execution of one public action with no parameters and
     * a void return, matched by name against this class.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("PComplemento.java", PComplemento.class);
        recargarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "recargar", "jalralio.secomplemento.PComplemento", "", "", "", "void"), 74);
        descargarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "descargar", "jalralio.secomplemento.PComplemento", "", "", "", "void"), 79);
        desactivarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "desactivar", "jalralio.secomplemento.PComplemento", "", "", "", "void"), 128);
        activarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "activar", "jalralio.secomplemento.PComplemento", "", "", "", "void"), 150);
    }

}
