public class PackGenerator { public static void main(String[] a) { new java.io.File(a[0]).mkdirs(); } }
