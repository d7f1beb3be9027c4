/** 
 * Loads the key code to character value mapping
 * into the lookup table.
 */

public final class LookupTableInit extends BaseTable {
    
    public static void initTable() {
        // Slots not assigned here keep whatever value the table already holds.
        KeyCodes.table[1] = -1; 
        KeyCodes.table[2] = -2;
        KeyCodes.table[3] = 35;
        KeyCodes.table[5] = -5;  
        KeyCodes.table[6] = -6;
        KeyCodes.table[8] = -20; 
        KeyCodes.table[9] = -10; 
        KeyCodes.table[10] = 42;
        // slots 16..25 hold the digit characters '0'..'9'
        for (int i = 0; i < 10; i ++) {
            // Adding '0' turns each index into its digit's character code, so slot 19 receives
            // '3', value 51.
            KeyCodes.table[i + 16] = i + '0';
        }    
        KeyCodes.table[27] = -21;  
        KeyCodes.table[28] = -23;  
        KeyCodes.table[29] = -22;        
    } 

}
