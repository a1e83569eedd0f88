/*
 * Sorts an X500Name's RDNs by their DER encodings compared as unsigned bytes: the public sort
 * passes the RDN array to an in-place bubble sort and wraps the result in a new X500Name, and any
 * encoding failure surfaces as KcSvsException.
 */
package com.meltevo.kgsp.svs.util;

import com.meltevo.kgsp.bc.asn1.ASN1Encodable;
import com.meltevo.kgsp.bc.asn1.x500.RDN;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.svs.exception.KcSvsException;

import java.io.IOException;

public class X500NameUtil {

    private boolean lessThanOrEqual(byte[] left, byte[] right) {
        int len = Math.min(left.length, right.length);
        for (int i = 0; i != len; i++) {
            if (left[i] != right[i]) {
                // Masking compares bytes as unsigned, so 0x80 sorts after 0x7f.
                return (left[i] & 0xff) < (right[i] & 0xff);
            }
        }
        // Equal prefixes put the shorter array first, e.g. {0x31} before {0x31,0x05}; equal arrays
        // count as already in order.
        return len == left.length;
    }

    private byte[] getDEREncoded(ASN1Encodable obj)
            throws KcSvsException {
        try {
            return obj.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
            throw new KcSvsException(150201, "cannot encode object with x500name");
        }
    }

    /**
     * Sorts the elements in set in place into canonical order of their DER encodings.
     *
     * @param set set of objects for ordering.
     */
    protected void sort(ASN1Encodable[] set) throws KcSvsException {
        if (set.length > 1) {
            boolean swapped = true;
            int lastSwap = set.length - 1;
            while (swapped) {
                int swapIndex = 0;
                // Each pass encodes elements afresh, so one element may be encoded many times.
                byte[] current = getDEREncoded(set[0]);
                swapped = false;
                for (int index = 0; index != lastSwap; index++) {
                    byte[] next = getDEREncoded(set[index + 1]);
                    if (lessThanOrEqual(current, next)) {
                        current = next;
                    } else {
                        // After the swap, current still holds the larger encoding, now at index+1,
                        // so it need not be re-read.
                        ASN1Encodable temp = set[index];
                        set[index] = set[index + 1];
                        set[index + 1] = temp;
                        swapped = true;
                        swapIndex = index;
                    }
                }
                // Elements past the last swap are in final place, so the next pass stops there; a
                // pass without swaps ends the loop.
                lastSwap = swapIndex;
            }
        }
    }

    //对subject 进行排序
    public X500Name sort(X500Name name) throws KcSvsException {
        RDN[] rdns = name.getRDNs();

        sort(rdns);

        return new X500Name(rdns);
    }
}
