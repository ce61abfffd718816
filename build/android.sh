#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources), run as: build/android.sh TARGET JAVA_HOME
# - unpacks each AAR that the dependency plugin copied: its classes into target/classes (the test-only
#   ones into target/test-aar-classes), its res beside the app's;
# - compiles src/main/res with every AAR's res through Debian's aapt: R for the app and for each library
#   package, and target/app.ap_ (resources and assets) that Robolectric reads;
# - copies the English OCR model from Debian's tesseract-ocr-eng in as the asset eng.traineddata;
# - builds the stand-in for the native Safety library (stubs/native/safety.c) into target/native.
set -euo pipefail
target=$1
java_home=$2
cd "$(dirname "$0")/.."

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-aar-classes" "$target/assets" "$target/native" \
    "$target/generated-sources/r"

res=()
packages=()
for aar in "$target"/aars/*.aar "$target"/aars-test/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        */aars-test/*) unzip -qo "$dir/classes.jar" -d "$target/test-aar-classes"; continue ;;
        *) unzip -qo "$dir/classes.jar" -d "$target/classes" ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

cp /usr/share/tesseract-ocr/*/tessdata/eng.traineddata "$target/assets/"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/app.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    stubs/native/safety.c -o "$target/native/libsafety.so"
