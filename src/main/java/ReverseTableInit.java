/**
 * Holds the special entries of the decoding table.
 */
public final class ReverseTableInit extends CodecBase {



    public static int lineWidth = 60;

    /**
     * Fills in the fixed entries of the decoding table; negative values mark special codes,
     * the rest map to characters.
     */
    public static void initReverseTable(){
        // Only the listed indices are written; every other entry keeps whatever value it already
        // held.
        CodecTables.decodeTable[1] = -1;
        CodecTables.decodeTable[2] = -3;
        CodecTables.decodeTable[3] = '#';
        CodecTables.decodeTable[4] = -8;
        CodecTables.decodeTable[5] = -4;
        CodecTables.decodeTable[6] = -2;
        CodecTables.decodeTable[8] = -5;
        CodecTables.decodeTable[10] = '*';
        CodecTables.decodeTable[15] = -11;
        for (int i = 0; i < 10; i++) {
            // Indices 16 to 25 hold the digits '0' to '9' as character codes; for example, index
            // 19 holds '3'.
            CodecTables.decodeTable[i + 16] = (i + '0');
        }
        CodecTables.decodeTable[27] = -6;
        CodecTables.decodeTable[29] = -7;
        CodecTables.decodeTable[35] = -25;
    }

}
