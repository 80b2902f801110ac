// Stand-in for the billing library's configuration interface (obfuscation salt and public key).
package net.robotmedia.billing;

public interface c_2 {
    byte[] a();

    String b();
}
