/*
 * Supplies this app's ADB client identity, a 2048-bit RSA private key and a self-signed X.509
 * certificate. On construction it loads both from the app's files directory, or generates a new
 * pair and saves it so later runs reuse it. The library base class then reads them through the
 * overridden getters.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.os.Build

import io.github.muntashirakon.adb.AbsAdbConnectionManager

import java.io.ByteArrayInputStream
import java.io.File
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Date

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

// RSA-ключ + самоподписанный сертификат OazisMost — сохраняются в filesDir и переиспользуются.
internal class MostAdbManager(ctx: Context) : AbsAdbConnectionManager() {
    private val keyFile = File(ctx.filesDir, "oazis_most_rsa.pk8")
    private val certFile = File(ctx.filesDir, "oazis_most_cert.der")
    private val privKey: PrivateKey
    private val cert: Certificate

    init {
        // Both files must exist; if only one does, a fresh pair is generated and both files are
        // overwritten, so the key and certificate always match.
        if (keyFile.exists() && certFile.exists()) {
            privKey = KeyFactory.getInstance("RSA")
                .generatePrivate(PKCS8EncodedKeySpec(keyFile.readBytes()))
            cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(certFile.readBytes()))
        } else {
            val kp = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            val subject = X500Name("CN=OazisMost, O=ValreVia, C=RU")
            val now = Date()
            // 10 × 365 days × 86,400,000 ms = 315,360,000,000; the 10L keeps this in Long, since
            // it would overflow Int.
            val exp = Date(now.time + 10L * 365 * 24 * 60 * 60 * 1000)   // 10 лет
            // Issuer equals subject, which makes it self-signed; the serial is the creation time
            // in milliseconds.
            val encoded = JcaX509v3CertificateBuilder(
                subject, BigInteger.valueOf(System.currentTimeMillis()), now, exp, subject, kp.public
            ).build(JcaContentSignerBuilder("SHA256withRSA").build(kp.private)).encoded
            cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(encoded))
            // PKCS#8 bytes, matching the PKCS8EncodedKeySpec that the load branch reads.
            keyFile.writeBytes(kp.private.encoded)
            certFile.writeBytes(encoded)
            privKey = kp.private
        }
    }

    override fun getPrivateKey(): PrivateKey = privKey
    override fun getCertificate(): Certificate = cert
    override fun getDeviceName(): String = "OazisMost@" + Build.MODEL
}
