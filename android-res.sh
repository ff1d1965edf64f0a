#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (so onto the
# compile and test class paths), their res/ is linked with the app's (app first) by Debian's aapt
# into target/resources.ap_, with R.java for the app, com.tormezo and each library package.
set -euo pipefail
cd "$(dirname "$0")"
args=(-S src/main/res)
packages=com.tormezo
mkdir -p target/aar target/classes target/generated-sources/r
for file in target/aars/*.aar; do
    aar=target/aar/$(basename "$file" .aar)
    if [ ! -d "$aar" ]; then
        unzip -qo "$file" -d "$aar"
        # aapt 1 reads no <id name="x"/> in values files, nor a format given again to android: attrs
        find "$aar" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} +
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d target/classes 2>/dev/null
        done
    fi
    [ -d "$aar/res" ] && args+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ -J target/generated-sources/r
