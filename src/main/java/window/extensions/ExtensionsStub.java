package window.extensions;

public final class ExtensionsStub {
    private ExtensionsStub() {
    }
}
