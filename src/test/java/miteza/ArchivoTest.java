/*
 * Checks Archivo.getUltimoDiaLaboral against three consecutive days of one week.
 */
package miteza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

class ArchivoTest {

    @Test
    void ultimoDiaLaboralRetrocedeUnDiaYSaltaSoloElDomingo() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Monday steps back to Sunday, which is skipped, giving Saturday; Saturday itself counts
        // as a working day, as the Sunday case shows.
        assertEquals("2026-12-12", f.format(Archivo.getUltimoDiaLaboral(f.parse("2026-12-14")))); // lunes
        assertEquals("2026-12-12", f.format(Archivo.getUltimoDiaLaboral(f.parse("2026-12-13")))); // domingo
        assertEquals("2026-12-14", f.format(Archivo.getUltimoDiaLaboral(f.parse("2026-12-15")))); // martes
    }
}
