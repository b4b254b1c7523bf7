package app.sprite;

/**
 * Grows and sorts the small arrays the game code keeps its tiles and melds in. Every append
 * returns a new array one longer.
 */
public class ArrayUtil {

    public static byte[] appendByte(byte[] array, byte value) {
        byte[] result = new byte[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = value;
        return result;
    }

    public static int[] appendInt(int[] array, int value) {
        int[] result = new int[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = value;
        return result;
    }

    public static int[][] appendIntRow(int[][] rows, int[] row) {
        int[][] result = new int[rows.length + 1][];
        System.arraycopy(rows, 0, result, 0, rows.length);
        result[rows.length] = row;
        return result;
    }

    public static byte[][] appendRow(byte[][] rows, byte[] row) {
        byte[][] result = new byte[rows.length + 1][];
        System.arraycopy(rows, 0, result, 0, rows.length);
        result[rows.length] = row;
        return result;
    }

    public static byte[] removeLast(byte[] array) {
        byte[] result = new byte[array.length - 1];
        System.arraycopy(array, 0, result, 0, result.length);
        return result;
    }

    /**
     * Ascending, in place.
     */
    public static void sortBytes(byte[] array) {
        for (int i = 1; i < array.length; i++) {
            byte value = array[i];
            int j = i;
            for (; j > 0 && array[j - 1] > value; j--) {
                array[j] = array[j - 1];
            }
            array[j] = value;
        }
    }

    /**
     * Orders the rows by the value in column col, ascending and in place; equal rows keep their
     * order.
     */
    public static void sortRowsByColumn(byte[][] rows, byte col) {
        for (int i = 1; i < rows.length; i++) {
            byte[] row = rows[i];
            int j = i;
            for (; j > 0 && rows[j - 1][col] > row[col]; j--) {
                rows[j] = rows[j - 1];
            }
            rows[j] = row;
        }
    }
}
