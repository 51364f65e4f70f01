// The question page's script: sends the user's answer to the app through TestJsInterface.
$(function () {
    var question = $('#question_text');
    var number = question.attr('data-number');
    var id = question.attr('data-id');
    var type = question.attr('data-type');
    var solutionMode = $('#solution_text').length > 0;
    var okButton = $('.match-ok-button');

    function send(answers) {
        TestJsInterface.updateUserSelectedOptions(number, id, type, JSON.stringify(answers));
    }

    function typedAnswer() {
        var value = $('#option_text').find('input[type=text], textarea').val();
        return (value && value.trim().length > 0) ? [value] : [];
    }

    function edited() {
        okButton.prop('disabled', false);
        TestJsInterface.updateUserAnswerFlag('true');
    }

    $('body').on('click', 'img', function () {
        TestJsInterface.openImageZoomer($(this).attr('src'));
    });
    $('body').on('click', 'table', function () {
        TestJsInterface.openTableZoomer(this.outerHTML);
    });

    if (solutionMode) {
        return;
    }

    $('#option_text').on('click', '.option', function () {
        if (type !== 'objective' && type !== 'multichoice') {
            return;
        }
        var option = $(this);
        var wasChecked = option.hasClass('checked');
        if (type === 'objective') {
            $('.option').removeClass('checked').find('.option-count').removeClass('bg-green');
        }
        option.toggleClass('checked', !wasChecked).find('.option-count').toggleClass('bg-green', !wasChecked);
        var answers = $('.option.checked').map(function () {
            return $(this).attr('data-id');
        }).get();
        send(answers);
    });

    $('#option_text').on('change', 'select', edited);
    $('#option_text').on('input', 'input[type=text], textarea', edited);

    okButton.on('click', function () {
        var answers;
        if (type === 'match') {
            answers = $('.option[data-id]').map(function () {
                return $(this).attr('data-id') + $(this).find('select').val();
            }).get();
        } else {
            answers = typedAnswer();
        }
        okButton.prop('disabled', true);
        send(answers);
    });

    $('.upload-button').on('click', function () {
        var answers = typedAnswer();
        TestJsInterface.uploadSubjectiveQuizAnswerFile(number, id, type, answers.length > 0 ? JSON.stringify(answers) : '');
    });
    $('.remove-button').on('click', function () {
        TestJsInterface.removeSubjectiveQuizAnswerFile(id);
    });
});
