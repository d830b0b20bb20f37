// Stand-in for GalleryFinal FunctionConfig (cn.finalteam.galleryfinal; not served by any registry): what the
// picker may do. The stand-in picker uses the crop settings.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    final int mutiSelectMaxSize;
    final boolean enableEdit;
    final boolean enableCrop;
    final boolean enableRotate;
    final boolean enableCamera;
    final boolean enablePreview;
    final int cropWidth;
    final int cropHeight;
    final boolean cropSquare;
    final boolean forceCrop;
    final boolean forceCropEdit;

    private FunctionConfig(Builder b) {
        mutiSelectMaxSize = b.mutiSelectMaxSize;
        enableEdit = b.enableEdit;
        enableCrop = b.enableCrop;
        enableRotate = b.enableRotate;
        enableCamera = b.enableCamera;
        enablePreview = b.enablePreview;
        cropWidth = b.cropWidth;
        cropHeight = b.cropHeight;
        cropSquare = b.cropSquare;
        forceCrop = b.forceCrop;
        forceCropEdit = b.forceCropEdit;
    }

    public static class Builder {
        private int mutiSelectMaxSize = 1;
        private boolean enableEdit;
        private boolean enableCrop;
        private boolean enableRotate;
        private boolean enableCamera;
        private boolean enablePreview;
        private int cropWidth;
        private int cropHeight;
        private boolean cropSquare;
        private boolean forceCrop;
        private boolean forceCropEdit;

        public Builder setMutiSelectMaxSize(int maxSize) {
            mutiSelectMaxSize = maxSize;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            enableEdit = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            enableCrop = enable;
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            enableRotate = enable;
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            enableCamera = enable;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            enablePreview = enable;
            return this;
        }

        public Builder setCropWidth(int width) {
            cropWidth = width;
            return this;
        }

        public Builder setCropHeight(int height) {
            cropHeight = height;
            return this;
        }

        public Builder setCropSquare(boolean square) {
            cropSquare = square;
            return this;
        }

        public Builder setForceCrop(boolean force) {
            forceCrop = force;
            return this;
        }

        public Builder setForceCropEdit(boolean force) {
            forceCropEdit = force;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
