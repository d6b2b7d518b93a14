/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.jalvalor.j128;

public class AESCipherSpi {
}
