#!/usr/bin/env bash
# Called by the build (pom.xml, validate phase) with every AAR that Maven resolved: unpacks each
# into its own folder, puts its classes on the class path (target/classes), links the app's and
# the libraries' resources and the assets with Debian's aapt into target/app.apk (the resource
# apk that Robolectric loads) and compiles the generated R classes.
set -euo pipefail
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes
res=()
packages=()
n=0
for aar in "$@"; do
    n=$((n + 1))
    dir="target/aar/$n-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.apk
javac -nowarn -d target/classes $(find target/gen -name R.java)
