/*
 * Serves the pages and form posts for viewing, editing, deleting and relating the subjects (people
 * and pets) of a family album, as extension functions on FamilyAlbum. Each handler reads ids from
 * the call, does its database work inside suspendTransaction, and then either renders a page
 * object into the layout template or redirects. Editing runs as a cycle: editSubject shows the
 * form, saveSubject validates the post and calls editSubject again with an error message, or saves
 * and redirects to the subject page. Relationships are stored as a pair of rows, one per
 * direction, so newRelationship creates two rows and deletion removes both. chooseName emits a
 * surname menu, a person menu and the inline scripts that connect them.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.features.NotFoundException
import io.ktor.http.Parameters
import io.ktor.request.receive
import io.ktor.request.uri
import io.ktor.response.respondRedirect
import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.title
import org.jetbrains.exposed.sql.SortOrder
import org.jetbrains.exposed.sql.and
import uk.co.ixrerix.brentwood.BrentwoodException
import uk.co.ixrerix.brentwood.familyalbum.model.Family
import uk.co.ixrerix.brentwood.familyalbum.model.Relationship
import uk.co.ixrerix.brentwood.familyalbum.model.RelationshipType
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectType
import uk.co.ixrerix.brentwood.familyalbum.model.Subjects
import uk.co.ixrerix.brentwood.util.GroupBy
import uk.co.ixrerix.brentwood.util.inlineScript
import uk.co.ixrerix.brentwood.util.parameterID
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate
import uk.co.ixrerix.brentwood.util.shrinkJavascript

/**
 * Sex codes and labels for form choices; saveSubject stores only the first character of the posted
 * value.
 */
internal val sexes = listOf(
        'M' to "Male",
        'F' to "Female",
        '?' to "Other")

/**
 * Subject type ids and labels; saveSubject uses the same ids to pick the "pets" (2) or "friends"
 * (3) list to refresh, and uses "familyMembers" otherwise.
 */
internal val subjectTypes = listOf(
        1 to "Family Member",
        3 to "Friend",
        2 to "Pet")

/**
 * When the surname menu changes, this script empties the person menu, adds a "Choose..." entry
 * with an empty value, and then adds one option per entry in bySurname for that surname. bySurname
 * is declared by the second script that chooseName writes after this one; this works because the
 * handler is only attached on page load.
 */
private val subject_JS = shrinkJavascript("""
window.addEventListener( "load", function() {
    document.getElementById( "chooseSurname" ).onchange = function() {
        console.log( "Value= " + this.value )
        var list = bySurname.get(this.value);
        var choosePerson = document.getElementById( "choosePerson" );
        while( choosePerson.options.length > 0 ) {
            choosePerson.remove(0);
        }
        var option = document.createElement('option');
        option.text = "Choose...";
        option.value = ""
        choosePerson.add( option, null );
        
        for (var i = 0; i < list.length; i ++ ) {
            var item = list[i];
            var option = document.createElement('option');
            option.text = item.text;
            option.value = item.value
            choosePerson.add( option, null );
        }
    };
});

""""")

/**
 * Maps relationship type ids to the headings under which they are grouped on the subject page.
 */
private val relationshipTypeToGroup = mapOf(
    1 to "Parents",
    2 to "Parents",
    3 to "Parents",
    4 to "Children",
    5 to "Children",
    6 to "Children",
    7 to "Siblings",
    8 to "Siblings",
    9 to "Siblings",
    10 to "Partners",
    11 to "Partners",
    12 to "Partners",
    13 to "Partners",
    14 to "Partners",
    15 to "Friends",
    16 to "Other",
    17 to "Other")

/**
 * Makes text safe to place inside a double quoted javascript string within an inline script.
 */
private fun escapeJSString(text: String) =
        text.replace("\\", "\\\\").replace("\"", "\\\"").replace("</", "<\\/")

/**
 * Returns the letter that a surname is filed under. The prefixes O', Mc and Mac are skipped, for
 * example "O'Brien" gives 'B', "McDonald" 'D' and "MacLeod" 'L'. Mc and Mac are skipped only when
 * an upper case letter follows, so "Mackenzie" gives 'M'. An empty surname gives '?'.
 */
internal fun surnameInitial(surname: String) =
        if (surname.length > 2 && surname.startsWith("O'")) {
            // The O' prefix is skipped whatever the case of the next letter; "O'" on its own is
            // too short and falls through to 'O'.
            surname[2]
        } else if (surname.length > 2 && surname.startsWith("Mc") && surname[2].isUpperCase()) {
            surname[2]
        } else if (surname.length > 3 && surname.startsWith("Mac") && surname[3].isUpperCase()) {
            surname[3]
        } else {
            surname.firstOrNull() ?: '?'
        }

///////////////////////////////
/// SUBJECTS
///////////////////////////////
/**
 * subjectTypeID = 0 means find all subjects
 */
suspend fun FamilyAlbum.subjects(call: ApplicationCall, subjectTypeID: Int = 1) {

    // Read before the transaction, so a missing or bad id fails before any database work.
    val familyID = parameterID("familyID", call)

    suspendTransaction {


        // The type is looked up even when subjectTypeID is 0, so a type row with that id has to
        // exist for the all-subjects listing.
        val subjectType = SubjectType.findById(subjectTypeID) ?: throw NotFoundException("Subject Type $subjectTypeID")

        // Subjects of one family, sorted by surname (name2) and then forename (name1), so each
        // group built from the list keeps that order.
        val all = Subject.find {
            val byFamily = Subjects.familyID eq familyID
            if (subjectTypeID == 0) byFamily else byFamily and (Subjects.subjectTypeID eq subjectTypeID)
        }.orderBy(Subjects.name2 to SortOrder.ASC, Subjects.name1 to SortOrder.ASC)

        // toList() runs the query inside the transaction before the page is rendered.
        val groupedSubjects = GroupBy(all.toList(), SurnameInitialOf)

        call.respondHtmlTemplate(layout.createTemplate(true, call.request.uri)) {
            SubjectsPage(subjectType, this@subjects, familyID, groupedSubjects)(this)
        }
    }
}

///////////////////////////////
/// SUBJECT
///////////////////////////////
internal fun subjectRelationships(parent: FlowContent, familyAlbum: FamilyAlbum, rels: List<Relationship>?) = with(familyAlbum) {

    // A null list renders nothing; each relationship becomes a thumbnail link to the other
    // subject's page, with a tooltip of the form "label : forename surname".
    if (rels != null) {

        for (rel in rels) {

            val other = rel.toSubject

            parent.a(href = href(other) + "#subject") {
                title = rel.relationshipType.label + " : " + rel.toSubject.name1 + " " + rel.toSubject.name2
                thumbnail(this, other)
            }
        }
    }
}

suspend fun FamilyAlbum.subject(call: ApplicationCall) {

    val subjectID = parameterID("subjectID", call)

    suspendTransaction {

        val subject = Subject.findById(subjectID) ?: throw NotFoundException("Subject $subjectID")

        val subjectsInPhotos = subject.subjectsInPhotos
        // The subject's chosen default picture, otherwise its first appearance in a photo, or null
        // if it appears in none.
        val defaultSIP = subject.defaultSubjectInPhoto ?: subjectsInPhotos.firstOrNull()

        val relationships = subject.relationships
        // Relationship types missing from relationshipTypeToGroup are shown under "Other".
        val groupedRelationships = relationships.groupBy { relationshipTypeToGroup[it.relationshipType.id.value] ?: "Other" }

        call.respondHtmlTemplate(layout.createTemplate(true, call.request.uri)) {
            SubjectPage(subject, this@subject, subjectID, groupedRelationships, subjectsInPhotos, defaultSIP)(this)
        }
    }
}

suspend fun FamilyAlbum.editSubject(isNew: Boolean, call: ApplicationCall, parameters: Parameters, error: String? = null) {

    // A new subject uses id 0.
    val subjectID = if (isNew) 0 else parameterID("subjectID", call, parameters)

    suspendTransaction {
        // A new subject has no record, so its family must come from the posted familyID; an
        // existing subject takes its family from the record.
        val subject = if (isNew) null else Subject.findById(subjectID) ?: throw NotFoundException("Subject $subjectID")

        val familyID = if (isNew) parameterID("familyID", call, parameters) else (subject?.family?.id ?: throw BrentwoodException("FamilyID Not specified")).value

        call.respondHtmlTemplate(layout.createTemplate(true, call.request.uri)) {
            // The posted parameters and any error are passed to the page, so a form rejected by
            // saveSubject can be shown again with its error message.
            EditSubjectPage(isNew, subject, this@editSubject, familyID, error, subjectID, parameters)(this)
        }
    }
}

suspend fun FamilyAlbum.saveSubject(isNew: Boolean, call: ApplicationCall, parameters: Parameters) {

    var subjectID = if (isNew) 0 else parameterID("subjectID", call, parameters)

    // Cancel is checked before anything else and saves nothing; it returns to the family list for
    // a new subject and to the subject page otherwise.
    parameters.get("cancel")?.let {
        if (isNew) {
            val familyID = parameterID("familyID", call, parameters)
            call.respondRedirect("$webPath/familyMembers/$familyID", permanent = false)
            return
        } else {
            call.respondRedirect("$webPath/subject/$subjectID#subject", permanent = false)
            return
        }
    }

    if (!isNew) {
        // Delete buttons are named "deleteRel:<id>"; substring(10) drops the ten characters of
        // that prefix. Only the first button with a numeric id is handled, and the request ends
        // with a redirect back to the edit form, so the other fields are not saved.
        parameters.names().forEach { name ->
            if (name.startsWith("deleteRel:")) {
                val relID = name.substring(10).toIntOrNull()
                if (relID != null) {
                    suspendTransaction {
                        val rel = Relationship.findById(relID)
                        if (rel != null) {
                            val fromSubject = rel.fromSubject
                            val toSubject = rel.toSubject

                            // Remove the relationship from both ends.
                            fromSubject.relationships.forEach {
                                // Removes every row from the first subject to the second, and in
                                // the next loop every row from the second back to the first, which
                                // takes out both directions of the pair.
                                if (it.toSubject.id.value == toSubject.id.value) {
                                    it.delete()
                                }
                            }
                            toSubject.relationships.forEach {
                                if (it.toSubject.id.value == fromSubject.id.value) {
                                    it.delete()
                                }
                            }
                        }
                    }
                    call.respondRedirect("$webPath/editSubject/$subjectID", permanent = false)
                    return
                }
            }
        }
    }

    val name1 = parameters["name1"]?.trim()
    val name2 = parameters["name2"]?.trim()
    val notes = parameters["notes"] ?: ""
    val sex = parameters["sex"]
    val subjectTypeID = parameters["subjectTypeID"]?.toIntOrNull()
    val defaultSIP = parameters["defaultSIP"]?.toIntOrNull()

    // Each failed check shows the form again through editSubject with the same parameters and a
    // message; notes are optional and default to empty.
    if (name1 == null || name1.isBlank()) {
        editSubject(isNew, call, parameters, "Forename is missing")
        return
    }
    if (name2 == null || name2.isBlank()) {
        editSubject(isNew, call, parameters, "Surname is missing")
        return
    }
    if (sex == null || sex.isBlank()) {
        editSubject(isNew, call, parameters, "Sex is not specified")
        return
    }
    if (subjectTypeID == null) {
        editSubject(isNew, call, parameters, "Choose if this is a Family Member, Friend or a Pet")
        return
    }


    var familyID = 0

    suspendTransaction {

        if (isNew) {
            familyID = parameterID("familyID", call, parameters)
            val family = Family.findById(familyID) ?: throw NotFoundException("Family $familyID")
            // A new subject's generated id replaces the 0 placeholder, so the redirect and the
            // page notifications point at the new record.
            subjectID = Subject.new(SubjectFieldsSetup(family, name1, name2, sex, subjectTypeID, notes)).id.value

        } else {
            val subject = Subject.findById(subjectID) ?: throw NotFoundException("Subject $subjectID not found")
            subject.name1 = name1
            subject.name2 = name2
            subject.sex = sex.first()
            subject.subjectTypeID = subjectTypeID
            subject.notes = notes
            // A missing or non-numeric defaultSIP clears the default picture, as does an id with
            // no matching row.
            subject.defaultSubjectInPhoto = if (defaultSIP == null) null else SubjectInPhoto.findById(defaultSIP)
            // Captured inside the transaction for use in the page change notice after it.
            familyID = subject.family.id.value
        }
    }
    // Both the subject's own page and its family's list of that type are reported as changed.
    pageListener.pageChanged("$webPath/subject/$subjectID")
    pageListener.pageChanged("$webPath/" + when (subjectTypeID) { 2 -> "pets"; 3 -> "friends"; else -> "familyMembers" } + "/$familyID")
    call.respondRedirect("$webPath/subject/$subjectID#subject", permanent = false)
}

suspend fun FamilyAlbum.confirmDeleteSubject(call: ApplicationCall) {

    val subjectID = parameterID("subjectID", call)

    suspendTransaction {

        val subject = Subject.findById(subjectID) ?: throw NotFoundException("Subject $subjectID")

        call.respondHtmlTemplate(layout.createTemplate(true, call.request.uri)) {
            ConfirmDeleteSubjectPage(subject, this@confirmDeleteSubject, subjectID)(this)
        }
    }
}

suspend fun FamilyAlbum.deleteSubject(call: ApplicationCall) {

    val parameters = call.receive<Parameters>()
    val subjectID = parameterID("subjectID", call, parameters)

    // Only a post with "ok", sent from the confirmation page, deletes anything; any other post
    // returns to the subject page.
    if (parameters["ok"] == null) {
        call.respondRedirect("$webPath/subject/$subjectID", permanent = false)
        return
    }

    suspendTransaction {
        val subject = Subject.findById(subjectID) ?: throw NotFoundException("Subject $subjectID")

        val familyID = subject.family.id.value

        // Photo appearances (with their images) and relationships in both directions are deleted
        // before the subject row itself.
        subject.subjectsInPhotos.forEach { subjectInPhoto ->
            deleteImages(subjectInPhoto)
            subjectInPhoto.delete()
        }
        subject.relationships.forEach { it.delete() }
        subject.backRelationships.forEach { it.delete() }
        subject.delete()

        call.respondRedirect("$webPath/familyMembers/$familyID", permanent = false)
    }
}

suspend fun FamilyAlbum.addRelationship(call: ApplicationCall) {

    val subjectID = parameterID("subjectID", call)

    suspendTransaction {

        val subject = Subject.findById(subjectID) ?: throw NotFoundException("Subject $subjectID")

        // Lists subjects from every family, not only the subject's own, sorted by forename.
        val allSubjects = Subject.all().sortedBy { it.name1 }

        // Offers only relationship types that are marked dualUse or that match the subject's sex.
        val relationshipTypes = RelationshipType.all().filter { it.dualUse || it.sex == subject.sex }.map { it.id.value to it.label }
        call.respondHtmlTemplate(layout.createTemplate(true, call.request.uri)) {
            AddRelationshipPage(this@addRelationship, subjectID, allSubjects, subject, relationshipTypes)(this)
        }
    }
}

fun FamilyAlbum.chooseName(div: FlowContent, allSubjects: Iterable<Subject>, idName: String) {
    // Distinct surnames in sorted order, each used as both the value and the label.
    val chooseSurnames = allSubjects.groupBy { it.name2 }.keys.sorted()
            .map { it to it }

    with(div) {
        +"Surname"
    }
    choice(div, "surname", "", chooseSurnames, "chooseSurname")

    with(div) {
        +"Forename(s)"
    }
    // The person menu starts empty; the script fills it, and its selected value, a subject id, is
    // posted under idName.
    choice(div, idName, "", listOf(), "choosePerson")

    // Writes one map entry per surname; for example, forename "Ann" with id 7 and surname "Smith"
    // becomes bySurname.set( "Smith", [{ text: "Ann", value: 7 }]);.
    val bySurname = StringBuilder().apply {
        appendLine()
        appendLine("var bySurname = new Map();")

        allSubjects.groupBy { it.name2 }.forEach { surname, list ->
            appendLine("bySurname.set( \"${escapeJSString(surname)}\", " + list.joinToString(",", "[", "]") {
                "{ text: \"" + escapeJSString(it.name1) + "\", value: " + it.id.value + " }"
            } + ");")
        }

    }.toString()

    inlineScript(div, subject_JS)
    inlineScript(div, bySurname)

}

suspend fun FamilyAlbum.newRelationship(call: ApplicationCall) {

    val parameters = call.receive<Parameters>()

    val subjectID = parameterID("subjectID", call, parameters)
    // Cancel is checked before toSubjectID is read, so cancelling works even when no person has
    // been chosen.
    if (parameters["cancel"] != null) {
        call.respondRedirect("$webPath/editSubject/$subjectID", permanent = false)
        return
    }
    val toSubjectID = parameterID("toSubjectID", call, parameters)
    val relationshipTypeID = parameterID("relationshipTypeID", call, parameters)

    suspendTransaction {

        val subject = Subject.findById(subjectID) ?: throw NotFoundException("Subject $subjectID")
        val toSubject = Subject.findById(toSubjectID) ?: throw NotFoundException("Subject $toSubjectID")
        val relationshipType = RelationshipType.findById(relationshipTypeID) ?: throw NotFoundException("RelationshipType $relationshipTypeID")

        // The type used for the opposite direction depends on the other subject's sex: 'M' picks
        // the male reverse type, 'F' the female one, and any other code the unspecified one.
        val reverse = when (toSubject.sex) {
            'M' -> relationshipType.reverseMale
            'F' -> relationshipType.reverseFemale
            else -> relationshipType.reverseUnspecifiedSex
        }

        // Two rows are created: one built from subject, toSubject and the reverse type, and one
        // from toSubject, subject and the chosen type.
        Relationship.new(ForwardRelationshipSetup(subject, toSubject, reverse))
        Relationship.new(ReverseRelationshipSetup(toSubject, subject, relationshipType))
    }

    call.respondRedirect("$webPath/editSubject/$subjectID", permanent = false)
}
