// Stand-in for the OneStore client library's exception for a wrong manifest meta-data value (com.valralio.client.exception).
package com.valralio.client.exception;

public class InvalidMetadataException extends RuntimeException {

    public InvalidMetadataException(String message) {
        super(message);
    }
}
