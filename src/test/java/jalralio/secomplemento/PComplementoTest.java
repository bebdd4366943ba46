/*
 * Drives PComplemento against a new H2 in-memory database for each test. Each action is called on
 * the event thread through invokeAndWait, and the Dialogos window listener records and answers
 * every dialog in order. Results are checked three ways: plain JDBC on the same database, the
 * table's cells and renderer, and the list of dialog messages. The activation client reads its
 * catalogue from a temporary file named by the activacion.catalogo property and learns purchases
 * from marcarComprado.
 */
package jalralio.secomplemento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jalralio.ssicarws.JalralioWS;

/**
 * The panel's jobs as the program joins them: the panel given an EntityManagerFactory of the
 * program's persistence unit over a fresh database of the same schema, its actions run through
 * ActionAspect on the event thread, and every dialog answered and recorded by Dialogos.
 */
public class PComplementoTest {
    /**
     * Adds a number to each database name, so every test starts empty; DB_CLOSE_DELAY=-1 keeps
     * that database alive between the separate connections that JPA and sql() open.
     */
    private static int bases;
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    private final Dialogos dialogos = new Dialogos();
    private String url;
    private EntityManagerFactory emf;
    private PComplemento panel;
    private JTable tabla;

    @Before
    public void setUp() throws Exception {
        url = "jdbc:h2:mem:prueba" + (bases++) + ";MODE=LEGACY;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
        // Only the JDBC url of the persistence unit is overridden, so every other setting of
        // jalralioPU still applies.
        emf = Persistence.createEntityManagerFactory("jalralioPU", Collections.singletonMap("javax.persistence.jdbc.url", url));
        // Three rows in id order become table rows 0, 1 and 2: Pagos and INE inactive with an
        // empty llave, Nomina active with the non-empty llave "x".
        sql("INSERT INTO COMPLEMENTO (NOMBRE, DESCRIPCION, LLAVE) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                "Pagos", "Recepción de pagos", "", "Nomina", "Recibo de nómina", "x", "INE", "Electoral", "");
        // The panel is built and loaded on the event thread, as Swing components must be.
        SwingUtilities.invokeAndWait(() -> {
            panel = new PComplemento();
            panel.initEntityManagerFactory(emf);
            panel.onSelected();
        });
        // Relies on the panel's first child being a scroll pane whose view is the complements
        // table.
        tabla = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
        // The listener is registered on the global Toolkit, so tearDown must remove it, or a later
        // test would also record this test's dialogs.
        Toolkit.getDefaultToolkit().addAWTEventListener(dialogos, AWTEvent.WINDOW_EVENT_MASK);
    }

    @After
    public void tearDown() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(dialogos);
        // Cleared so the next test reads the default catalogue unless it calls catalogo again.
        System.clearProperty("activacion.catalogo");
        // Needed because unErrorDeLaAccionSeMuestraEnUnDialogo closes the factory itself, and
        // closing a closed factory throws IllegalStateException.
        if (emf.isOpen()) {
            emf.close();
        }
    }

    @Test
    public void alSeleccionarMuestraLosComplementosGuardados() {
        assertEquals(3, tabla.getRowCount());
        assertEquals("Pagos", tabla.getValueAt(0, 0));
        assertEquals("Recepción de pagos", tabla.getValueAt(0, 1));
        assertEquals("Activo", tabla.getColumnName(2));
    }

    @Test
    public void recargarMuestraLasFilasNuevas() throws Exception {
        sql("INSERT INTO COMPLEMENTO (NOMBRE, DESCRIPCION, LLAVE) VALUES (?, ?, ?)", "Divisas", "Compra de divisas", "");
        SwingUtilities.invokeAndWait(panel::recargar);
        assertEquals("Divisas", tabla.getValueAt(3, 0));
    }

    @Test
    public void laColumnaActivoMuestraElIconoSoloConLlave() throws Exception {
        // Row 0 (Pagos) has an empty llave, so it has no icon; row 1 (Nomina) has "x", so it does.
        assertNull(icono(0));
        assertNotNull(icono(1));
    }

    @Test
    public void enterConservaLaFilaYRetrocesoLimpiaLaSeleccion() throws Exception {
        seleccionar(0);
        SwingUtilities.invokeAndWait(() -> tecla(KeyEvent.VK_ENTER));
        assertEquals(0, tabla.getSelectedRow());
        assertEquals("Pagos", panel.getComplemento().getNombre());
        SwingUtilities.invokeAndWait(() -> tecla(KeyEvent.VK_BACK_SPACE));
        assertEquals(-1, tabla.getSelectedRow());
        assertNull(panel.getComplemento());
    }

    @Test
    public void descargarGuardaLosSoportadosYAvisaDeLosDemas() throws Exception {
        sql("UPDATE EMPRESA SET CLAVEAPI = ? WHERE ID = 1", "clave");
        // Of the four entries, Pagos is already stored and is skipped. ImpuestosLocales and
        // CartaPorte are in ComplementoUtil's set, so they become new inactive rows. Detallista is
        // not, so it produces the update warning, leaving 3 + 2 = 5 rows.
        catalogo("Pagos;Recepción de pagos", "ImpuestosLocales;Impuestos locales", "CartaPorte;Traslado", "Detallista;Sector detallista");
        SwingUtilities.invokeAndWait(panel::descargar);
        assertEquals(Arrays.asList("Se han agregado los siguienes complementos: ImpuestosLocales,CartaPorte",
                "Necesitas actualizar JALRALIO para descargar los complementos: Detallista"), dialogos.mensajes);
        assertEquals("", sql("SELECT LLAVE FROM COMPLEMENTO WHERE NOMBRE = ?", "CartaPorte"));
        assertEquals("1", sql("SELECT COUNT(*) FROM COMPLEMENTO WHERE NOMBRE = ?", "Pagos"));
        assertEquals(5, tabla.getRowCount());
    }

    @Test
    public void descargarSinLicenciaSinNovedadesOConElServicioCaido() throws Exception {
        // EMPRESA has no claveApi yet here, so the first call stops at the licence message.
        catalogo("Pagos;Recepción de pagos");
        SwingUtilities.invokeAndWait(panel::descargar);
        assertEquals(Arrays.asList("Debes activar tu licencia para poder descargar complementos"), dialogos.mensajes);

        sql("UPDATE EMPRESA SET CLAVEAPI = ? WHERE ID = 1", "clave");
        dialogos.mensajes.clear();
        // With a key set and Pagos already stored, nothing is new, so no dialog is expected.
        SwingUtilities.invokeAndWait(panel::descargar);
        assertEquals(Collections.emptyList(), dialogos.mensajes);

        List<LogRecord> registros = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                registros.add(record);
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger(PComplemento.class.getName()).addHandler(handler);
        // A missing file makes Activacion throw RemoteException, which the panel is expected to
        // log and not show.
        System.setProperty("activacion.catalogo", new File(carpeta.getRoot(), "no-existe.txt").getPath());
        SwingUtilities.invokeAndWait(panel::descargar);
        Logger.getLogger(PComplemento.class.getName()).removeHandler(handler);
        assertTrue(registros.get(0).getThrown() instanceof RemoteException);
        assertEquals(Collections.emptyList(), dialogos.mensajes);
    }

    @Test
    public void activarGuardaElNombreCifradoConLaClaveApi() throws Exception {
        sql("UPDATE EMPRESA SET CLAVEAPI = ? WHERE ID = 1", "clave");
        // jalralioWS is a static field and its set of purchases is never cleared, so this mark
        // stays for the rest of the test run.
        JalralioWS.jalralioWS.marcarComprado("INE");
        seleccionar(2);
        SwingUtilities.invokeAndWait(panel::activar);
        assertEquals(Arrays.asList("COMPLEMENTO INE ACTIVADO"), dialogos.mensajes);
        BasicTextEncryptor bte = new BasicTextEncryptor();
        bte.setPassword("clave");
        // Decrypting with the same password "clave" must give back the plain name.
        assertEquals("INE", bte.decrypt(sql("SELECT LLAVE FROM COMPLEMENTO WHERE NOMBRE = ?", "INE")));
        assertNotNull(icono(2));
    }

    @Test
    public void activarSinLicenciaSinSeleccionActivadoONoComprado() throws Exception {
        // The four calls cover no licence, no selection, row 1 already active and row 0 not
        // bought. Pagos is used as the unbought row because INE may already be marked bought by
        // another test.
        SwingUtilities.invokeAndWait(panel::activar);
        sql("UPDATE EMPRESA SET CLAVEAPI = ? WHERE ID = 1", "clave");
        SwingUtilities.invokeAndWait(panel::activar);
        seleccionar(1);
        SwingUtilities.invokeAndWait(panel::activar);
        seleccionar(0);
        SwingUtilities.invokeAndWait(panel::activar);
        assertEquals(Arrays.asList("Debes activar tu licencia para poder activar complementos",
                "Debes seleccionar un complemento de la lista", "El complemento ya está activado",
                "Debes comprar el complemento para poder activarlo"), dialogos.mensajes);
        assertEquals("", sql("SELECT LLAVE FROM COMPLEMENTO WHERE NOMBRE = ?", "Pagos"));
    }

    @Test
    public void desactivarConfirmadoVaciaLaLlave() throws Exception {
        // Dialogos answers YES by default, so the confirmation is accepted and the deactivation
        // goes ahead.
        seleccionar(1);
        SwingUtilities.invokeAndWait(panel::desactivar);
        assertEquals(Arrays.asList("Estás seguro de desactivar el complemento?", "COMPLEMENTO Nomina DESACTIVADO"), dialogos.mensajes);
        assertEquals("", sql("SELECT LLAVE FROM COMPLEMENTO WHERE NOMBRE = ?", "Nomina"));
        assertNull(icono(1));
    }

    @Test
    public void desactivarSinSeleccionInactivoORespondidoNo() throws Exception {
        SwingUtilities.invokeAndWait(panel::desactivar);
        seleccionar(0);
        SwingUtilities.invokeAndWait(panel::desactivar);
        seleccionar(1);
        // With NO, only the confirmation is recorded and Nomina keeps its llave "x".
        dialogos.respuesta = JOptionPane.NO_OPTION;
        SwingUtilities.invokeAndWait(panel::desactivar);
        assertEquals(Arrays.asList("Debes seleccionar un complemento de la lista", "El complemento no está activado",
                "Estás seguro de desactivar el complemento?"), dialogos.mensajes);
        assertEquals("x", sql("SELECT LLAVE FROM COMPLEMENTO WHERE NOMBRE = ?", "Nomina"));
    }

    @Test
    public void unErrorDeLaAccionSeMuestraEnUnDialogo() throws Exception {
        // Once the factory is closed, the action's database call throws IllegalStateException,
        // which ActionAspect turns into the error dialog.
        emf.close();
        SwingUtilities.invokeAndWait(panel::recargar);
        assertEquals(Arrays.asList("Ocurrió un error: IllegalStateException"), dialogos.mensajes);
    }

    private void seleccionar(int fila) throws Exception {
        SwingUtilities.invokeAndWait(() -> tabla.changeSelection(fila, 0, false, false));
    }

    private void tecla(int codigo) {
        // Sends the key press straight to the table through the focus manager, so the table's key
        // bindings run; the callers invoke this on the event thread.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(tabla, new KeyEvent(tabla, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED));
    }

    private Object icono(int fila) throws Exception {
        Object[] icono = new Object[1];
        // Runs the column 2 renderer as painting would, assuming it is a JLabel; the one-element
        // array carries the icon out of the lambda.
        SwingUtilities.invokeAndWait(() -> icono[0] = ((JLabel) tabla.prepareRenderer(tabla.getCellRenderer(fila, 2), fila, 2)).getIcon());
        return icono[0];
    }

    private void catalogo(String... lineas) throws Exception {
        File archivo = carpeta.newFile();
        // One catalogue entry per line, as "nombre;descripción", which is the form Activacion
        // splits on the first semicolon.
        Files.write(archivo.toPath(), Arrays.asList(lineas), StandardCharsets.UTF_8);
        System.setProperty("activacion.catalogo", archivo.getPath());
    }

    /**
     * Opens its own connection to the same in-memory database and returns the first column of the
     * first row as text, or null for updates; a query with no rows throws SQLException at
     * getString.
     */
    private String sql(String sql, Object... valores) throws SQLException {
        try (Connection con = DriverManager.getConnection(url, "sa", "");
                PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            if (!ps.execute()) {
                return null;
            }
            ResultSet rs = ps.getResultSet();
            rs.next();
            return rs.getString(1);
        }
    }

    /**
     * Answers every JOptionPane dialog with respuesta and records its message.
     */
    static class Dialogos implements AWTEventListener {
        final List<String> mensajes = new ArrayList<>();
        int respuesta = JOptionPane.YES_OPTION;

        public void eventDispatched(AWTEvent event) {
            // Only dialog openings are handled, assuming the JDialog's first content child is the
            // JOptionPane that built it.
            if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
                JOptionPane pane = (JOptionPane) ((JDialog) event.getSource()).getContentPane().getComponent(0);
                mensajes.add(String.valueOf(pane.getMessage()));
                // Setting the value closes the dialog and becomes the result of a confirmation;
                // message dialogs ignore it.
                pane.setValue(respuesta);
            }
        }
    }
}
