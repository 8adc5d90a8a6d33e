/*
 * Singleton Firebase component factory: create builds the barcode component by passing the
 * container's SharedComponent to its constructor, and the private constructor leaves instance as
 * the only object.
 */
package barcode;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import shared.SharedComponent;

public final class BarcodeComponentFactory implements ComponentFactory<Object> {

    public static final BarcodeComponentFactory instance = new BarcodeComponentFactory();

    private BarcodeComponentFactory() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        return new com.google.mlkit.vision.barcode.internal.e_2(container.get(SharedComponent.class));
    }
}
