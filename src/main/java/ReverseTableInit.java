/**
 * Holds the special entries of the decoding table.
 */
public final class ReverseTableInit {



    public static int lineWidth = 60;

    /**
     * Fills in the fixed entries of the decoding table; negative values mark special codes,
     * the rest map to characters.
     */
    public static void initReverseTable(){
        // Only the listed indices are written; every other entry keeps whatever value it already
        // held.
        GameCanvas.keyCodes[1] = -1;
        GameCanvas.keyCodes[2] = -3;
        GameCanvas.keyCodes[3] = '#';
        GameCanvas.keyCodes[4] = -8;
        GameCanvas.keyCodes[5] = -4;
        GameCanvas.keyCodes[6] = -2;
        GameCanvas.keyCodes[8] = -5;
        GameCanvas.keyCodes[10] = '*';
        GameCanvas.keyCodes[15] = -11;
        for (int i = 0; i < 10; i++) {
            // Indices 16 to 25 hold the digits '0' to '9' as character codes; for example, index
            // 19 holds '3'.
            GameCanvas.keyCodes[i + 16] = (i + '0');
        }
        GameCanvas.keyCodes[27] = -6;
        GameCanvas.keyCodes[29] = -7;
        GameCanvas.keyCodes[35] = -25;
    }

}
