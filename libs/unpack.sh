#!/usr/bin/env bash
# Unpacks target/aar/*.aar: classes.jar (and libs/*.jar) into target/classes, res/ into
# target/aar-res/NAME/res, test-aar/monitor.aar's classes into target/monitor.jar; writes target/aapt-libs.txt with the -S folders and the packages for aapt.
set -euo pipefail
target=$1
cd "$target"
rm -rf aar-res classes && mkdir -p classes aar-res
res_args=() packages=()
for aar in aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir=aar-res/$name
	mkdir -p "$dir"
	(cd "$dir" && jar xf "../../$aar")
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && (cd classes && jar xf "../$jar")
	done
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		# Debian's aapt reads ids only in their older form
		find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
		res_args+=("-S $target/$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
(cd test-aar && jar xf monitor.aar classes.jar && mv classes.jar ../monitor.jar)
rm -rf classes/META-INF/*.SF classes/META-INF/*.RSA classes/META-INF/*.DSA
echo "${res_args[*]}" > aapt-libs.txt
(IFS=:; echo "${packages[*]}") > aapt-packages.txt
