#!/usr/bin/env bash
# Starts the portlets in Apache Pluto 2.0.3 on Tomcat 9, both from Maven Central, at http://localhost:8080/pluto.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
dir=$root/elbedor/target/portal
get() { mvn -B -q -N -f "$root/pom.xml" dependency:copy -Dartifact="$1" -DoutputDirectory="$2" -Dmdep.stripVersion=true; }

mvn -B -q -f "$root/pom.xml" install -DskipTests
if [ ! -d "$dir/tomcat" ]; then
	get org.apache.tomcat:tomcat:9.0.98:zip "$dir"
	unzip -q "$dir/tomcat.zip" -d "$dir"
	mv "$dir/apache-tomcat-9.0.98" "$dir/tomcat"
	for artifact in javax.portlet:portlet-api:2.0 javax.ccpp:ccpp:1.0 org.apache.portals.pluto:pluto-container-api:2.0.3 \
		org.apache.portals.pluto:pluto-container-driver-api:2.0.3 org.apache.portals.pluto:pluto-taglib:2.0.3; do
		get "$artifact" "$dir/tomcat/lib"
	done
	get org.apache.portals.pluto:pluto-portal:2.0.3:war "$dir"
	mv "$dir/pluto-portal.war" "$dir/tomcat/webapps/pluto.war"
	sed -i 's#<Context>#<Context crossContext="true">#' "$dir/tomcat/conf/context.xml"
	sed -i 's#</tomcat-users>#<role rolename="pluto"/><user username="pluto" password="pluto" roles="pluto"/></tomcat-users>#' \
		"$dir/tomcat/conf/tomcat-users.xml"
fi
cp "$root"/elbedor/target/elbedor-portlets-*.war "$dir/tomcat/webapps/elbedor.war"
export CATALINA_OPTS="-Dcom.elbedor.portletsuite.confpath=$root/elbedor/src/main/config"
exec bash "$dir/tomcat/bin/catalina.sh" run
