package barcode;

import components.InstanceContainer;
import components.InstanceFactory;

import shared.SharedComponent;

public final class BarcodeComponentFactory implements InstanceFactory {

    /**
     * Single shared instance; the private constructor prevents any others.
     */
    public static final BarcodeComponentFactory instance = new BarcodeComponentFactory();

    private BarcodeComponentFactory() {
    }

    @Override
    public final Object create(InstanceContainer container) {
        // Every call builds a new object around the container's SharedComponent.
        return new com.google.mlkit.vision.barcode.internal.e_2(container.get(SharedComponent.class));
    }
}
